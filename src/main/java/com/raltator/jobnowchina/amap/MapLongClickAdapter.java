/*
 * Hands each long press on the map, with its LatLng, to the MapListener's onMapLongClick; a null
 * callback means the event goes nowhere.
 */
package com.raltator.jobnowchina.amap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

/**
 * 地图长按事件
 */
class MapLongClickAdapter implements AMap.OnMapLongClickListener {
	final MapController2 controller;
	final MapListener callback;
	MapLongClickAdapter(MapController2 controller, MapListener callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public void onMapLongClick(LatLng pos) {
		if (callback != null) {
			callback.onMapLongClick(pos);
		}
	}
}

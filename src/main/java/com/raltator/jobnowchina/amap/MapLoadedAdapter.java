/*
 * Passes the map's loaded event on to the MapListener's onMapLoaded, and does nothing when no
 * callback was given.
 */
package com.raltator.jobnowchina.amap;

import com.amap.api.maps.AMap;

/**
 * 地图加载成功
 *
 */
class MapLoadedAdapter implements AMap.OnMapLoadedListener {
	final MapController2 controller;
	final MapListener callback;
	MapLoadedAdapter(MapController2 controller, MapListener callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public void onMapLoaded() {
		if(callback != null){
			callback.onMapLoaded();
		}
	}
}

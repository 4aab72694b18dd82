/*
 * Forwards each MotionEvent the map reports, unchanged, to the MapListener's onMapTouched; with a
 * null callback, touches are dropped.
 */
package com.raltator.jobnowchina.amap;

import android.view.MotionEvent;

import com.amap.api.maps.AMap;

/**
 * 屏幕触摸事件
 *
 */
class MapTouchAdapter implements AMap.OnMapTouchListener {
	final MapController2 controller;
	final MapListener callback;

	MapTouchAdapter(MapController2 controller, MapListener callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public void onTouch(MotionEvent event) {
		if (callback != null) {
			callback.onMapTouched(event);
		}
	}

}

/*
 * Forwards the end of each camera change to a MapListener as onMapMove with the final position;
 * changes still in progress are ignored, and a null callback makes it do nothing.
 */
package com.raltator.jobnowchina.amap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;

/**
 * 地图相机变换
 *
 */
class CameraChangeAdapter implements AMap.OnCameraChangeListener {
	final MapController2 controller;
	final MapListener callback;
	CameraChangeAdapter(MapController2 controller, MapListener callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		if (callback != null) {
			callback.onMapMove(position);
		}
	}
}

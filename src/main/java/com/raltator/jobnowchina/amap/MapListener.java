/*
 * Receives map events: raw touches, long presses with their coordinates, camera moves and load
 * completion.
 */
package com.raltator.jobnowchina.amap;

import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public interface MapListener {

    void onMapTouched(MotionEvent event);

    void onMapLongClick(LatLng latLng);

    void onMapMove(CameraPosition cameraPosition);

    void onMapLoaded();
}

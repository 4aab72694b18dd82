/*
 * Abstract base for a map implementation, declaring the camera, data, marker and listener
 * operations that subclasses must provide, including isEnabled. Its only concrete behavior stores
 * the marker click delegate, while enabled is a static flag shared by every instance.
 */
package com.raltator.jobnowchina.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public abstract class MapController {
    public static boolean enabled = false;
    public MarkerClickCallback delegate;

    public abstract JLatLng getCenter();

    public abstract void setCenter(JLatLng latLng);

    public abstract void setData(Object container);

    public abstract void setItems(List<?> items);

    public abstract float getVisibleDistance();

    public abstract void addGestureListener(MapListener listener);

    public abstract void removeGestureListener(MapListener listener);

    public abstract void addMapListener(MapListener listener);

    public abstract void removeMapListener(MapListener listener);

    public void setDelegate(MarkerClickCallback callback) {
        delegate = callback;
    }

    public abstract boolean isEnabled();

    public abstract void moveCamera(LatLng latLng);

    public abstract void clear();

    public abstract void showMarker(Marker overlay);
}

// Stand-in for the AMap 3D map SDK's Marker: a kept (never drawn) marker with its attached object.
package com.amap.api.maps.model;

/** Made by AMap.addMarker; remove() takes it off its map and makes it invisible. */
public final class Marker {
    /** Called when a marker leaves its map. */
    public interface Owner {
        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private final MarkerOptions options;
    private Object object;
    private boolean visible = true;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public boolean isVisible() {
        return visible;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void remove() {
        visible = false;
        if (owner != null) {
            owner.onMarkerRemoved(this);
        }
    }

    public void destroy() {
        remove();
        object = null;
    }
}

// Stand-in for the AMap 3D map SDK's Projection: Web-Mercator screen mapping around the camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * The camera target sits at the centre of a width x height screen; a world of 256 * 2^zoom pixels
 * is laid out in Web Mercator (no tilt or bearing).
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, camera.zoom);
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        LatLng c = camera.target;
        double w = worldSize();
        double dx = (mercX(p.longitude) - mercX(c.longitude)) * w;
        double dy = (mercY(p.latitude) - mercY(c.latitude)) * w;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point p) {
        LatLng c = camera.target;
        double w = worldSize();
        double x = mercX(c.longitude) + (p.x - width / 2.0) / w;
        double y = mercY(c.latitude) + (p.y - height / 2.0) / w;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Metres per screen pixel at the camera target. */
    static float metersPerPixel(CameraPosition camera) {
        return (float) (2 * Math.PI * AMapUtils.EARTH_RADIUS_M * Math.cos(Math.toRadians(camera.target.latitude))
                / (256.0 * Math.pow(2.0, camera.zoom)));
    }
}

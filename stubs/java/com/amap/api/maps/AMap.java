// Stand-in for the AMap 3D map SDK's AMap: keeps markers, camera and listeners; draws nothing.
package com.amap.api.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera moves take effect at once; the camera listener hears of them in one posted callback on
 * the main looper (several moves in a row are reported once, with the camera as it is then). The
 * my-location layer activates the LocationSource as soon as it is enabled and a source is set; its
 * first fix moves the camera there (the SDK's default "locate" mode), and each fix goes to the
 * OnMyLocationChangeListener. The fragment's view forwards touches, taps (marker or map click)
 * and long presses.
 */
public class AMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private Runnable pendingCameraReport;
    private View view;
    private boolean loaded;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private LocationSource activeSource;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null || activeSource == null || (location instanceof AMapLocation
                    && ((AMapLocation) location).getAMapException().getErrorCode() != 0)) {
                return; // a failed fix is no position
            }
            boolean first = myLocation == null;
            myLocation = location;
            if (first) {
                moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(camera)
                        .target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
            }
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = view != null ? view.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
            w = dm.widthPixels > 0 ? dm.widthPixels : 480;
            h = dm.heightPixels > 0 ? dm.heightPixels : 800;
        }
        return new Projection(camera, w, h);
    }

    /** Metres per screen pixel at the camera target. */
    public float getScalePerPixel() {
        return Projection.metersPerPixel(camera);
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null || update.position == null) {
            return;
        }
        CameraPosition p = update.position;
        camera = p.target != null ? p : new CameraPosition(camera.target, p.zoom, p.tilt, p.bearing);
        if (pendingCameraReport == null) {
            pendingCameraReport = new Runnable() {
                @Override
                public void run() {
                    pendingCameraReport = null;
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                        cameraChangeListener.onCameraChangeFinish(camera);
                    }
                }
            };
            handler.post(pendingCameraReport);
        }
    }

    /** No animation: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        for (Marker m : new ArrayList<Marker>(markers)) {
            m.remove();
        }
        markers.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        updateLocating();
    }

    /** The last fix the location source gave, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void updateLocating() {
        LocationSource want = myLocationEnabled ? locationSource : null;
        if (want == activeSource) {
            return;
        }
        if (activeSource != null) {
            LocationSource old = activeSource;
            activeSource = null;
            old.deactivate();
        }
        if (want != null) {
            activeSource = want;
            myLocation = null;
            want.activate(locationListener);
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
        infoWindowClickListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        mapLoadedListener = l;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraChangeListener = l;
    }

    public void setOnMapTouchListener(OnMapTouchListener l) {
        mapTouchListener = l;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener l) {
        mapLongClickListener = l;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) {
        myLocationChangeListener = l;
    }

    // ---- driven by SupportMapFragment's view ----

    void attach(View v) {
        view = v;
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!loaded && view != null) {
                        loaded = true;
                        if (mapLoadedListener != null) {
                            mapLoadedListener.onMapLoaded();
                        }
                    }
                }
            });
        }
    }

    void detach() {
        view = null;
    }

    /** The fragment is destroyed: the my-location layer stops. */
    void destroy() {
        myLocationEnabled = false;
        updateLocating();
    }

    void dispatchTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    /** A tap: the topmost marker within 24 px gets a marker click, else the map gets a click. */
    void dispatchTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(m.getPosition());
            if (Math.abs(p.x - x) <= 24 && Math.abs(p.y - y) <= 24) {
                if (markerClickListener != null && markerClickListener.onMarkerClick(m)) {
                    return;
                }
                // The view the adapter returns is dropped: nothing is shown, getInfoContents is
                // never asked for, and the info-window click listener is never called, whereas the
                // SDK displays the info window and reports taps on it.
                if (infoWindowAdapter != null) {
                    infoWindowAdapter.getInfoWindow(m);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void dispatchLongPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }
}

/*
 * Shows a map with one fixed marker at the JLatLng passed under LATLNG, with the screen titled by
 * the TITLE extra. The map SDK is initialized before the SupportMapFragment is created, and the
 * fragment's map is taken right after the add transaction is committed. moveMap then drops the
 * marker and pans the camera to it.
 */
package com.raltator.jobnowchina.ui.activity.common;

import android.os.Bundle;
import android.os.RemoteException;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.amap.JLatLng;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

public class CommonLocationActivity extends BaseActivity {

    AMap mMap;
    public static final String LATLNG = "latlng";
    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_location);
        setTitle(getIntent().getStringExtra(TITLE));
        try {
            MapsInitializer.initialize(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        SupportMapFragment fragment = new SupportMapFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.map_container, fragment).commit();
        mMap = fragment.getMap();
        UiSettings settings = mMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);//禁用定位按钮
        settings.setZoomControlsEnabled(false);//禁用缩放组件
        settings.setRotateGesturesEnabled(false);
        settings.setScaleControlsEnabled(false);
        JLatLng city = (JLatLng) getIntent().getSerializableExtra(LATLNG);
        // Without a LATLNG extra no marker is placed and the camera stays at its default position.
        if (city != null)
            moveMap(new LatLng(city.latitude, city.longitude));
    }


    void moveMap(LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng).draggable(false)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.marker_loc));
        mMap.addMarker(options);
        // Built from the current camera position with only the target replaced, so zoom, tilt and
        // bearing carry over while the view animates to the marker.
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(CameraPosition.builder(
                        mMap.getCameraPosition()).target(latLng).build());
        mMap.animateCamera(update);
    }

}

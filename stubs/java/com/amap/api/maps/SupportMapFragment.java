// Stand-in for the AMap 3D map SDK's SupportMapFragment: a support Fragment holding an AMap over a blank view.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The AMap exists from construction, so getMap() works before the fragment transaction runs. The
 * view is an empty FrameLayout that passes touches, taps and long presses to the map.
 */
public class SupportMapFragment extends Fragment {
    private final AMap map = new AMap();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (MapsInitializer.context == null) {
            MapsInitializer.context = context.getApplicationContext();
        }
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.dispatchTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.dispatchLongPress(e.getX(), e.getY());
            }
        });
        FrameLayout view = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                map.dispatchTouch(event);
                gestures.onTouchEvent(event);
                return true;
            }
        };
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        map.attach(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.detach();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        map.destroy();
        super.onDestroy();
    }
}

// Stand-in for the AMap search SDK's Inputtips: suggestions from the place table's names and addresses.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StubPlaces;
import com.amap.api.services.core.StubPlaces.Place;

import java.util.ArrayList;
import java.util.List;

/** Up to 10 matching places (those in the city when it has any), later on the main looper, code 0. */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.trim().length() == 0) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        // The tips are collected on the calling thread before the post, whereas the AMap SDK
        // fetches them off that thread over the network.
        final List<Tip> tips = new ArrayList<Tip>();
        for (Place p : StubPlaces.preferCity(StubPlaces.match(StubPlaces.all(), keyword), city)) {
            if (tips.size() == 10) {
                break;
            }
            tips.add(new Tip(p.name, p.region(), p.adCode, p.point()));
        }
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 0);
                }
            }
        });
    }
}

// Stand-in for the AMap search SDK's GeocodeSearch: geocodes and reverse-geocodes over the stand-in's place table.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;
import com.amap.api.services.core.StubPlaces.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers arrive later on the main looper with code 0, to the listener set at that time (none
 * when it was set to null). Geocoding matches the text against the places' names and addresses,
 * preferring the query's city; reverse geocoding gives the nearest place's address data and the
 * places within the radius as POIs.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        // Matching runs at once on the calling thread and only the answer is posted, whereas the
        // AMap SDK does its search off the calling thread.
        final List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
        if (query != null) {
            for (Place p : StubPlaces.preferCity(StubPlaces.match(StubPlaces.all(), query.getLocationName()), query.getCity())) {
                list.add(new GeocodeAddress(p.region() + p.address, p.province, p.city, p.district, p.adCode, p.point()));
            }
        }
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(query, list), 0);
                }
            }
        });
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = reverse(query);
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), 0);
                }
            }
        });
    }

    static RegeocodeAddress reverse(RegeocodeQuery query) {
        List<PoiItem> pois = new ArrayList<PoiItem>();
        if (query == null || query.getPoint() == null) {
            return new RegeocodeAddress("", "", "", "", "", "", "", "", "", pois);
        }
        double lat = query.getPoint().getLatitude(), lng = query.getPoint().getLongitude();
        Place near = StubPlaces.nearest(lat, lng);
        if (near == null) {
            return new RegeocodeAddress("", "", "", "", "", "", "", "", "", pois);
        }
        List<Place> around = StubPlaces.within(StubPlaces.all(), lat, lng, query.getRadius());
        for (Place p : around) {
            pois.add(p.toPoiItem());
        }
        boolean onSpot = !around.isEmpty() && around.get(0) == near;
        String building = onSpot ? near.name : "";
        String format = near.region() + near.township + (onSpot ? near.address + near.name : "");
        return new RegeocodeAddress(format, near.province, near.city, near.cityCode, near.district, near.adCode,
                near.township, "", building, pois);
    }
}

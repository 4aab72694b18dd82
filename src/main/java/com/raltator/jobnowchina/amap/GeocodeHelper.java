/*
 * Wraps the AMap GeocodeSearch in both directions: geocodeAddress turns an address into
 * coordinates and reverseGeocode turns a point into an address. Both queries run asynchronously,
 * and the searcher's listener methods report to the one GeocodeCallback given at construction,
 * passing the AMap result object as an Object, or false with null on failure.
 */
package com.raltator.jobnowchina.amap;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class GeocodeHelper implements GeocodeSearch.OnGeocodeSearchListener {
    private final String tag = GeocodeHelper.class.getSimpleName();
    private GeocodeSearch geocoder;
    private GeocodeCallback callback = null;

    public interface GeocodeCallback {
        void dataCallback(boolean succ, Object json);
    }

    public GeocodeHelper(Context context, GeocodeCallback callback) {
        this.callback = callback;
        geocoder = new GeocodeSearch(context);
        geocoder.setOnGeocodeSearchListener(this);
    }

    public void geocodeAddress(String address) {
        // The second argument of the query sets the city, so every address is searched with the
        // fixed value "010".
        GeocodeQuery query = new GeocodeQuery(address, "010");
        geocoder.getFromLocationNameAsyn(query);
    }

    public void reverseGeocode(LatLonPoint point) {
        // Searches within a radius of 200 around the point, with the coordinate type given as
        // "autonavi".
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        geocoder.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Success needs result code 0 and a formatted address; the callback then receives the
        // whole RegeocodeAddress, and every other case reports false with null.
        if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
            if (null != callback && null != regeocodeAddress) {
                callback.dataCallback(true, regeocodeAddress);
            } else {
                if (null != callback) {
                    callback.dataCallback(false, null);
                }
            }
        } else {
            if (null != callback) {
                callback.dataCallback(false, null);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first entry of the address list is passed on; a code of 0 with no matches still
        // reports failure.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                if (null != callback) {
                    callback.dataCallback(true, address);
                }
            } else {
                if (null != callback) {
                    callback.dataCallback(false, null);
                }
            }
        } else {
            if (null != callback) {
                callback.dataCallback(false, null);
            }
        }
    }
}

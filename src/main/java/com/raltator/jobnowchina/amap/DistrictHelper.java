/*
 * Looks up a district by keyword with the AMap district search and reports the center of the first
 * match as a JLatLng. The search starts inside the constructor and answers asynchronously in
 * onDistrictSearched, which forwards to whatever callback setCallback has stored by then; with
 * none set the result is dropped.
 */
package com.raltator.jobnowchina.amap;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;

public class DistrictHelper implements DistrictSearch.OnDistrictSearchListener {

    private DistrictCallback callback;

    public interface DistrictCallback {
        void onDistrictResult(boolean succ, JLatLng center);
    }

    public DistrictHelper(Context context, String keywords) {
        DistrictSearch search = new DistrictSearch(context);
        DistrictSearchQuery query = new DistrictSearchQuery();
        // An empty or null keyword leaves the query without keywords.
        if (!TextUtils.isEmpty(keywords)) {
            query.setKeywords(keywords);
        }
        query.setShowBoundary(true);
        search.setQuery(query);
        search.setOnDistrictSearchListener(this);
        search.searchDistrictAnsy();
    }

    @Override
    public void onDistrictSearched(DistrictResult result) {
        // A missing or empty district list reports failure with a null center; a first item whose
        // center is null produces no callback at all.
        if (result == null || result.getDistrict() == null
                || result.getDistrict().size() == 0) {
            if (callback != null) {
                callback.onDistrictResult(false, null);
            }
            return;
        }
        DistrictItem item = result.getDistrict().get(0);
        if (item == null) {
            if (callback != null) {
                callback.onDistrictResult(false, null);
            }
            return;
        }
        LatLonPoint point = item.getCenter();
        if (point != null) {
            if (callback != null) {
                callback.onDistrictResult(true, new JLatLng(point.getLatitude(), point.getLongitude()));
            }
        }
    }

    public void setCallback(DistrictCallback callback) {
        this.callback = callback;
    }
}

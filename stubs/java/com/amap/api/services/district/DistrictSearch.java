// Stand-in for the AMap search SDK's DistrictSearch: finds a district, city or province of the place table by name.
package com.amap.api.services.district;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubPlaces;
import com.amap.api.services.core.StubPlaces.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword (a name, with or without 区/市/省 and the like, or an adcode) is looked up first
 * among districts, then cities, then provinces; the one item found has the mean position of its
 * places as centre. No match gives an empty list. The answer comes later on the main looper.
 */
public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private DistrictSearchQuery query = new DistrictSearchQuery();
    private OnDistrictSearchListener listener;

    /**
     * The context is ignored here because lookups read the built-in place table, whereas the AMap
     * SDK uses it for its network search.
     */
    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public DistrictSearchQuery getQuery() {
        return query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAnsy() {
        final DistrictSearchQuery q = query;
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDistrictSearched(new DistrictResult(q, find(q == null ? null : q.getKeywords())));
                }
            }
        });
    }

    static ArrayList<DistrictItem> find(String keywords) {
        ArrayList<DistrictItem> out = new ArrayList<DistrictItem>();
        if (keywords == null || keywords.trim().length() == 0) {
            return out;
        }
        String k = keywords.trim();
        for (int level = 0; level < 3 && out.isEmpty(); level++) {
            List<Place> hits = new ArrayList<Place>();
            for (Place p : StubPlaces.all()) {
                String name = level == 0 ? p.district : level == 1 ? p.city : p.province;
                if (same(name, k) || (level == 0 && k.equals(p.adCode)) || (level == 1 && k.equals(p.cityCode))) {
                    hits.add(p);
                }
            }
            if (!hits.isEmpty()) {
                double lat = 0, lng = 0;
                for (Place p : hits) {
                    lat += p.lat;
                    lng += p.lng;
                }
                Place first = hits.get(0);
                String name = level == 0 ? first.district : level == 1 ? first.city : first.province;
                String adcode = level == 0 ? first.adCode
                        : level == 1 ? first.adCode.replaceAll("..$", "00") : first.adCode.replaceAll("....$", "0000");
                out.add(new DistrictItem(name, first.cityCode, adcode, level == 0 ? "district" : level == 1 ? "city" : "province",
                        new LatLonPoint(lat / hits.size(), lng / hits.size())));
            }
        }
        return out;
    }

    private static boolean same(String name, String keyword) {
        if (name == null || name.length() == 0) {
            return false;
        }
        String suffix = "(特别行政区|自治区|省|市|区|县)$";
        String a = name.replaceAll(suffix, ""), b = keyword.replaceAll(suffix, "");
        return name.equals(keyword) || (a.length() > 0 && a.equals(b));
    }
}

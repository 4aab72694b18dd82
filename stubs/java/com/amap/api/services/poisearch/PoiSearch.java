// Stand-in for the AMap search SDK's PoiSearch: keyword and around-a-point search over the place table.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;
import com.amap.api.services.core.StubPlaces.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword (empty = any) is matched against names and addresses, the city preferred; with a
 * bound only places within its radius count, nearest first. Pages are numbered from 1 (0 is
 * also the first page). The category is ignored. The answer comes later on the main looper, code 0.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query, category, city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // Filtering and paging run at once on the calling thread and only the page is posted,
        // whereas the AMap SDK does the search off that thread.
        List<Place> hits = StubPlaces.match(StubPlaces.all(), query == null ? null : query.getQueryString());
        if (bound != null && bound.getCenter() != null) {
            hits = StubPlaces.within(hits, bound.getCenter().getLatitude(), bound.getCenter().getLongitude(), bound.getRange());
        }
        hits = StubPlaces.preferCity(hits, query == null ? null : query.getCity());
        int size = query == null || query.getPageSize() <= 0 ? 20 : query.getPageSize();
        int page = query == null ? 0 : Math.max(query.getPageNum() - 1, 0);
        final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        for (int i = page * size; i < hits.size() && i < (page + 1) * size; i++) {
            pois.add(hits.get(i).toPoiItem());
        }
        final int pageCount = (hits.size() + size - 1) / size;
        StubPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, pois, pageCount), 0);
                }
            }
        });
    }
}

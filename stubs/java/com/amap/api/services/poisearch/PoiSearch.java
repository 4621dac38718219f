// Stand-in for the AMap SDK's PoiSearch (the server side): finds places in the local place data whose name
// holds the keyword (any name if empty) and, with a bound, that lie within its radius, nearest first; pages
// count from 1. The type and city of the query are not used. Answers with code 1000, posted to the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusMeters) {
            this.center = center;
            this.radius = radiusMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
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
        final SearchBound searchBound = bound;
        List<Places.Place> found = new ArrayList<>();
        for (Places.Place place : Places.all()) {
            if (place.name.contains(query.keyword)
                    && (searchBound == null || place.distanceTo(searchBound.center) <= searchBound.radius)) {
                found.add(place);
            }
        }
        if (searchBound != null) {
            Collections.sort(found, new Comparator<Places.Place>() {
                @Override
                public int compare(Places.Place a, Places.Place b) {
                    return Float.compare(a.distanceTo(searchBound.center), b.distanceTo(searchBound.center));
                }
            });
        }
        final ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum - 1) * query.pageSize;
        for (int i = from; i < found.size() && page.size() < query.pageSize; i++) {
            page.add(new PoiItem(found.get(i)));
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(page), Places.OK);
                }
            }
        });
    }
}

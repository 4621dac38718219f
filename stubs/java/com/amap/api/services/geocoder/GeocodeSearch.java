// Stand-in for the AMap SDK's GeocodeSearch (the server side): reverse-geocodes a point to district + address
// of the nearest place of the local place data within the query radius ("" if none is that close).
// Answers with code 1000, posted to the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.Places;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Places.Place nearest = null;
        float nearestDistance = query.radius;
        for (Places.Place place : Places.all()) {
            float distance = place.distanceTo(query.point);
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        final String address = nearest == null ? "" : nearest.district + nearest.address;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), Places.OK);
                }
            }
        });
    }
}

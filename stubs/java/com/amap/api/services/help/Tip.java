// Stand-in for the AMap SDK's Tip: one input suggestion (a place with id, point, name, district, address).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class Tip {
    private final Places.Place place;

    Tip(Places.Place place) {
        this.place = place;
    }

    public String getPoiID() {
        return place.id;
    }

    public LatLonPoint getPoint() {
        return place.point;
    }

    public String getName() {
        return place.name;
    }

    public String getDistrict() {
        return place.district;
    }

    public String getAddress() {
        return place.address;
    }
}

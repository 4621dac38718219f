// Stand-in for the AMap SDK's DPoint: a coordinate pair used for geofence centres.
package com.amap.api.location;

public class DPoint {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

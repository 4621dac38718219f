// Stand-in for the AMap SDK's GeoFence: one circular fence (centre, radius, custom id).
package com.amap.api.fence;

import com.amap.api.location.DPoint;

public class GeoFence {
    public static final int ADDGEOFENCE_SUCCESS = 0;

    private final String customId;
    private final DPoint center;
    private final float radius;
    /** GeoFenceClient.GEOFENCE_IN or GEOFENCE_OUT after the last fix, 0 before the first. */
    int status;

    GeoFence(String customId, DPoint center, float radius) {
        this.customId = customId;
        this.center = center;
        this.radius = radius;
    }

    public String getCustomId() {
        return customId;
    }

    public DPoint getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }
}

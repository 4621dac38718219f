// Stand-in for the AMap SDK's AMapLocation: a location fix (error code 0) or a failed attempt.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    /** No location permission (the real SDK's code 12). */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super(LocationManager.GPS_PROVIDER);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

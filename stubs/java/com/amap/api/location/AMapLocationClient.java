// Stand-in for the AMap SDK's AMapLocationClient (the device side): takes GPS fixes from Android's
// LocationManager on the main looper and hands each on as an AMapLocation with error code 0.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(new AMapLocation(fix));
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Hands on the last known GPS fix (posted), then each new fix at most once per option interval. */
    public void startLocation() {
        if (started) {
            return;
        }
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                final AMapLocation location = new AMapLocation(last);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(location);
                    }
                });
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
                    gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            // As the real SDK does, report a missing permission to the listener instead of throwing.
            final AMapLocation failure = new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(failure);
                }
            });
        }
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(gpsListener);
            started = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}

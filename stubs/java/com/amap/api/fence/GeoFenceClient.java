// Stand-in for the AMap SDK's GeoFenceClient: keeps circular fences, follows GPS fixes from Android's
// LocationManager and, when a fence is entered or left, broadcasts the action given to createPendingIntent
// with int extra "event" (1 in, 2 out) and String extra "customId".
package com.amap.api.fence;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private int activateAction = GEOFENCE_IN;
    private String action;
    private GeoFenceListener listener;
    private boolean following;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            check(fix);
        }
    };

    public GeoFenceClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setActivateAction(int action) {
        activateAction = action;
    }

    /** Sets the broadcast action of fence events (the real SDK wraps it in a PendingIntent). */
    public void createPendingIntent(String action) {
        this.action = action;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void addGeoFence(DPoint center, float radius, final String customId) {
        final GeoFence fence = new GeoFence(customId, center, radius);
        fences.add(fence);
        if (!following) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gpsListener,
                        Looper.getMainLooper());
                following = true;
            } catch (SecurityException e) {
                // Without location permission the fence is kept but never triggers.
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeoFenceCreateFinished(Collections.singletonList(fence),
                            GeoFence.ADDGEOFENCE_SUCCESS, customId);
                }
            }
        });
    }

    /** Removes all fences and stops following fixes. */
    public void removeGeoFence() {
        fences.clear();
        if (following) {
            locationManager.removeUpdates(gpsListener);
            following = false;
        }
    }

    private void check(Location fix) {
        float[] distance = new float[1];
        for (GeoFence fence : new ArrayList<>(fences)) {
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                    fence.getCenter().getLatitude(), fence.getCenter().getLongitude(), distance);
            int event = distance[0] <= fence.getRadius() ? GEOFENCE_IN : GEOFENCE_OUT;
            int previous = fence.status;
            fence.status = event;
            // Being outside at the first fix is no event; being inside is entering.
            if (event == previous || (previous == 0 && event == GEOFENCE_OUT)) {
                continue;
            }
            if ((activateAction & event) != 0 && action != null) {
                Intent intent = new Intent(action);
                intent.putExtra("event", event);
                intent.putExtra("customId", fence.getCustomId());
                context.sendBroadcast(intent);
            }
        }
    }
}

// Part of the AMap search stand-in (the server side): the place data all searches answer from, read once
// from the class-path file /amap-places.tsv (name, district, address, latitude, longitude; GCJ-02 like AMap).
package com.amap.api.services.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    /** The result code of a successful search. */
    public static final int OK = 1000;

    public static final class Place {
        public final String id;
        public final String name;
        public final String district;
        public final String address;
        public final LatLonPoint point;

        Place(String id, String name, String district, String address, LatLonPoint point) {
            this.id = id;
            this.name = name;
            this.district = district;
            this.address = address;
            this.point = point;
        }

        /** Distance in metres from the given point. */
        public float distanceTo(LatLonPoint other) {
            float[] result = new float[1];
            Location.distanceBetween(point.getLatitude(), point.getLongitude(),
                    other.getLatitude(), other.getLongitude(), result);
            return result[0];
        }
    }

    private static List<Place> all;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (all == null) {
            all = Collections.unmodifiableList(load());
        }
        return all;
    }

    /** Runs a search answer on the main looper, as the real SDK delivers its results. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static List<Place> load() {
        List<Place> places = new ArrayList<>();
        InputStream in = Places.class.getResourceAsStream("/amap-places.tsv");
        if (in == null) {
            throw new IllegalStateException("amap-places.tsv is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            boolean header = true;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (header) {
                    header = false;
                    continue;
                }
                String[] f = line.split("\t");
                places.add(new Place("P" + (places.size() + 1), f[0], f[1], f[2],
                        new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return places;
    }
}

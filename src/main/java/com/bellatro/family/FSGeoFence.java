package com.bellatro.family;

import java.util.ArrayList;
import java.util.List;

/**
 * A place notice: a circle around a picked place and the numbers to tell when the user enters or
 * leaves it. fenceStatus (the last geofence event, 1 in, 2 out) is kept in memory only.
 */
public class FSGeoFence {
    public String objectID = "";
    public String remark = "";
    public String building = "";
    public String address = "";
    public String latitude = "";
    public String longitude = "";
    public String radius = "";
    public List<String> numbers = new ArrayList<>();
    public int fenceStatus;
}

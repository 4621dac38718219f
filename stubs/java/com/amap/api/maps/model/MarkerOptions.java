// Stand-in for the AMap SDK's MarkerOptions: the app adds plain markers and sets them up on the Marker.
package com.amap.api.maps.model;

public final class MarkerOptions {
}

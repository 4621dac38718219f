// Stand-in for the AMap SDK's GeocodeResult: the app only reverse-geocodes, so it is never filled.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

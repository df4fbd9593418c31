package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (not served here: it needs the Play services host app): a point in
 * degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (not served here: it needs the Play services host app): what a marker
 * to add shows. Nothing is drawn, so its position is not kept.
 */
public final class MarkerOptions {

    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}

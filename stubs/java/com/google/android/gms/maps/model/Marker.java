package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (not served here: it needs the Play services host app): a marker a
 * GoogleMap holds, with the title and snippet of its info window.
 */
public final class Marker {

    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}

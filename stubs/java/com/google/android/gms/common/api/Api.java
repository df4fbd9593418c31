package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (not served here: it needs the Play services host app): names
 * an API a GoogleApiClient is built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

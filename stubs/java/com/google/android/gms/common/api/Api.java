package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (not served here: it needs the Play services host app): names
 * an API a GoogleApiClient is built with. The stand-in client serves location alone, so an Api
 * carries nothing.
 */
public final class Api {
}

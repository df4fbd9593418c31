package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (not served here: it needs the Play services host app): a camera move.
 * Nothing is drawn, so it carries no point or zoom.
 */
public final class CameraUpdate {
}

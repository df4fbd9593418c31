package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (not served here: it needs the Play services host app): a circle drawn
 * on a map. The code only keeps a list of them, so it has no members.
 */
public final class Circle {
}

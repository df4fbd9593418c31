package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services location (not served here: the fused provider needs the Play
 * services host app): the fused location API handing on to android.location.LocationManager.
 * Without the location permission the LocationManager's SecurityException reaches the caller.
 */
public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        FusedLocationProviderApi() {
        }

        /** The newest of the GPS and network providers' last known locations, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = client.getLocationManager();
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps == null || (network != null && network.getTime() > gps.getTime())) {
                return network;
            }
            return gps;
        }

        /** Updates arrive on the main thread until the client disconnects. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            client.getLocationManager().requestLocationUpdates(provider, request.getInterval(), 0,
                    platformListener, Looper.getMainLooper());
            client.addLocationListener(platformListener);
        }
    }
}

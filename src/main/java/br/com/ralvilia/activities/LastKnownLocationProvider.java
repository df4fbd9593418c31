package br.com.ralvilia.activities;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Gives a screen the device's last known location through the fused location API, connected
 * between the screen's onStart and onStop.
 */
public class LastKnownLocationProvider {

    private final Context context;
    private GoogleApiClient mGoogleApiClient;

    public LastKnownLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Builds the client once; later calls keep it.
     */
    public void build() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    public void onStart() {
        mGoogleApiClient.connect();
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    /**
     * Null while not connected, without the location permission, or when no fix is known yet.
     */
    public Location getLastLocation() {
        if (!mGoogleApiClient.isConnected()) {
            return null;
        }
        try {
            return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            Log.w("Ralvilia", "LastKnownLocationProvider: no location permission", e);
            return null;
        }
    }
}

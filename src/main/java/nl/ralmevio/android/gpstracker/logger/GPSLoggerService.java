/*
 * Turns location updates into in-app broadcasts. Each start command reads the stored precision
 * index, drops any earlier registration and asks for updates from the provider with the time and
 * distance limits of that index. Every location that arrives is broadcast, and onDestroy removes
 * the registration.
 */
package nl.ralmevio.android.gpstracker.logger;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Logs locations at the stored precision and hands each one on as a STREAMBROADCAST with the
 * location in EXTRA_LOCATION, to this app's own receivers only.
 */
public class GPSLoggerService extends Service implements LocationListener {

    public static final String PRECISION = "precision";
    public static final String STREAMBROADCAST = "nl.ralmevio.android.gpstracker.intent.action.STREAMBROADCAST";
    public static final String EXTRA_LOCATION = "nl.ralmevio.android.gpstracker.EXTRA_LOCATION";

    // Per precision index (fine, normal, coarse, global): provider, minimum time (ms) and distance (m).
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    /**
     * Read with the same index as PROVIDERS, so the three arrays must stay aligned by precision.
     */
    private static final long[] MIN_TIMES = {10000, 60000, 300000, 900000};
    private static final float[] MIN_DISTANCES = {5, 25, 100, 500};

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gpslogger", Context.MODE_PRIVATE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Falls back to PrecisionMap's index for no name when nothing is stored.
        int precision = preferences(this).getInt(PRECISION, PrecisionMap.nameToPrecisionIndex(null));
        // The stored index is 1-based: index 3 reads slot 2, the network provider at 300000 ms (5
        // minutes) and 100 m.
        int i = precision - 1;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removing first keeps a repeated start, such as after setPrecision, from leaving a second
        // registration at the old precision.
        manager.removeUpdates(this);
        try {
            manager.requestLocationUpdates(PROVIDERS[i], MIN_TIMES[i], MIN_DISTANCES[i], this);
        } catch (RuntimeException e) {
            Log.w("GPSLogger", "No location updates from " + PROVIDERS[i], e);
        }
        // START_STICKY asks the system to restart the service after it is killed, and this method
        // then registers again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent broadcast = new Intent(STREAMBROADCAST);
        broadcast.putExtra(EXTRA_LOCATION, location);
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

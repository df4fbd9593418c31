/*
 * Receiver that, on any broadcast, takes the device's last known location and re-sends it as a GPS
 * logger stream broadcast limited to this app's package. It tries the GPS provider first and falls
 * back to the network provider. Receivers of that stream, such as LocationUploader, then handle it
 * like a fresh fix.
 */
package br.com.ralvilia.api.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import nl.ralmevio.android.gpstracker.logger.GPSLoggerService;

public class LocationUpdater extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    // getLastKnownLocation returns null when the provider has no cached fix, which is why the
	    // network provider is tried next.
	    Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    if (lastLocation == null) {
	    	lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    }
	    // If neither provider has a fix, nothing is broadcast and the trigger has no effect.
	    if (lastLocation != null) {
	    	Log.d("Ralvilia","LocationUpdater: Last known location: " + lastLocation + " sending broadcast.");
	        Intent broadcast = new Intent(GPSLoggerService.STREAMBROADCAST);
	        broadcast.putExtra(GPSLoggerService.EXTRA_LOCATION, lastLocation);
	        // Limiting the intent to this package keeps the location from going to other apps'
	        // receivers.
	        broadcast.setPackage(context.getPackageName());
	        context.sendBroadcast(broadcast);
	    }
	}
}

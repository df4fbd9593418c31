/*
 * Receiver that turns each location stream broadcast into a Position and uploads it asynchronously
 * to the locations endpoint for this device. The device is identified by its ANDROID_ID. The API
 * endpoint comes from manifest meta-data, read again on every broadcast. If an upload fails, the
 * position is saved through PositionsRepository. init creates an instance and registers it at
 * runtime.
 */
package br.com.ralvilia.api.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.api.repositories.PositionsRepository;
import br.com.ralvilia.api.services.PositionsService;
import br.com.ralvilia.api.utils.ApiRestAdapter;

import nl.ralmevio.android.gpstracker.logger.GPSLoggerService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationUploader extends BroadcastReceiver {
	/**
	 * Holds the instance most recently created and registered by init.
	 */
	private static LocationUploader uploader;
	@Deprecated
	public static synchronized void init(final Context ctx) {
		uploader = new LocationUploader();
		IntentFilter filter = new IntentFilter(GPSLoggerService.STREAMBROADCAST);
		// Only senders holding the app's own signature permission (its own components) reach it.
		ctx.registerReceiver(uploader, filter, ctx.getPackageName() + ".permission.LOCATION", null);
	}

	@Override
	public void onReceive(final Context ctx, Intent broadcastIntent) {
		// A broadcast without the location extra yields null and is ignored.
		Location location = broadcastIntent.getParcelableExtra(GPSLoggerService.EXTRA_LOCATION);
		if (location != null) {
			// A new rest adapter and service are built on every broadcast. getMetadata throws a
			// RuntimeException if the manifest has no meta-data.
			final PositionsService positionsService = ApiRestAdapter.get(ctx, getMetadata(ctx, "api_endpoint")).create(PositionsService.class);
			// Built before the call so the failure callback can store the same Position object.
			final Position position = Position.fromLocation(location);
			// Returns at once; either callback fires later, after onReceive has already returned.
			positionsService.publishLocation(getDeviceUuid(ctx), position, 
					new Callback<String>() {
						@Override
						public void failure(RetrofitError error) {
							Log.d("Ralvilia","LocationUploader#error: ", error);
							// Keep the position locally so it can be sent later
							PositionsRepository positionsRepository = new PositionsRepository(ctx);
							positionsRepository.add(position);
						}
						@Override
						public void success(String status, Response response) {}
			});
	    }
	}

	private String getDeviceUuid(Context context) {
		// The ANDROID_ID setting is the uuid placed in the locations path.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	/**
	 * Returns the manifest meta-data string for key, such as api_endpoint. It throws if the
	 * application has no meta-data bundle and returns null if only this key is missing.
	 */
	private String getMetadata(Context context, String key) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo app = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (app.metaData == null)
				throw new RuntimeException("Metadata not found: " + key);
			else
				return app.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
}

/*
 * Application class that starts the GPS logger when the process starts, but only if location
 * permission is already held. It never requests permission itself.
 */
package br.com.ralvilia.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;

import br.com.ralvilia.utils.TrackingUtils;

public class TrackableApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        if (hasLocationPermission(this)) {
            TrackingUtils.startGpsLogger(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasLocationPermission(Application application) {
        // From Android 6.0 onward, fine and coarse location must both be granted at runtime.
        // Earlier versions grant manifest permissions at install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return !(ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        return true;
    }
}

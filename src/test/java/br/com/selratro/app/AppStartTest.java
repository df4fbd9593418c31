/*
 * Starts App from the manifest and follows tracking through it. Without location permission no
 * service starts. After granting it and calling onCreate again, GPSLoggerService starts. It is
 * then built, started with precision 1 and fed a simulated GPS fix, and must broadcast that fix as
 * STREAMBROADCAST with the location extra. TrackingUtils.stopGpsLogger then stops the service.
 */
package br.com.selratro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.ralvilia.activities.BaseActivity;
import br.com.ralvilia.utils.TrackingUtils;
import nl.ralmevio.android.gpstracker.logger.GPSLoggerService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestAndTrackingStartsTheLoggerWhichBroadcastsEachLocation() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The endpoint is read from the manifest's api_endpoint metadata.
        assertEquals("http://127.0.0.1:8089", BaseActivity.getMetadata(app, "api_endpoint"));
        // No location permission at launch: the logger is not started.
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // onCreate is run again by hand so the start-up check sees the permissions just granted.
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPSLoggerService.class.getName(), started.getComponent().getClassName());

        TrackingUtils.setPrecision(app, 1);
        // Builds the service from the intent the app sent, then calls create before startCommand,
        // the order the system uses.
        Robolectric.buildService(GPSLoggerService.class, started).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
        // simulateLocation reaches listeners registered with the shadow LocationManager, and the
        // idle runs any handling posted to the main looper.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the last broadcast, since others may have been sent before the fix.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(GPSLoggerService.STREAMBROADCAST, last.getAction());
        Location carried = last.getParcelableExtra(GPSLoggerService.EXTRA_LOCATION);
        assertEquals(-23.55, carried.getLatitude(), 1e-9);

        TrackingUtils.stopGpsLogger(app);
        // The class is matched by its name's ending, so the package prefix does not matter.
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("GPSLoggerService"));
    }
}

/*
 * Checks the tracking path end to end against an in-process ApiServer. A REQUEST_LOCATION_UPDATE
 * broadcast makes the app post the last known GPS fix under the device id. A track can be
 * published for that id through the PositionsService Retrofit interface. With the server stopped,
 * the fix goes into the PositionsRepository queue instead. The @Before hook starts the server,
 * points the app at it, fixes ANDROID_ID and seeds the shadow LocationManager, so every test sees
 * the same device and coordinates. Replies arrive asynchronously, so each test polls through
 * await.
 */
package br.com.ralvilia.api.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import br.com.ralvilia.api.models.Track;
import br.com.ralvilia.api.repositories.PositionsRepository;
import br.com.ralvilia.api.services.PositionsService;
import br.com.ralvilia.api.utils.ApiRestAdapter;
import br.com.selratro.app.TestServer;
import nl.ralmevio.android.gpstracker.logger.GPSLoggerService;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocationUploaderTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ApiServer server = new ApiServer();
    /**
     * Base URL returned by TestServer.start, which also writes it into the app's api_endpoint
     * metadata; only the direct Retrofit test uses the string itself.
     */
    private String endpoint;

    @Before
    public void lastKnownLocation() throws Exception {
        endpoint = TestServer.start(server);
        // positions() and the track assertion look up "device-1" under devices, so this id and
        // those lookups must stay in step.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
        // Seeding the shadow's last known GPS fix gives the app a location without simulating a
        // fix; the latitude -23.55 is what the first test reads back.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAlarmBroadcastSendsTheLastLocationToTheServer() throws Exception {
        app.sendBroadcast(new Intent("br.com.ralvilia.api.tracking.REQUEST_LOCATION_UPDATE"));
        // positions() is null until the server holds devices.device-1.positions, so the null check
        // must come before size().
        await(() -> positions() != null && positions().size() == 1);
        assertEquals(-23.55, positions().get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        // The location goes to this app's receivers alone.
        for (Intent sent : shadowOf((Application) app).getBroadcastIntents())
            if (GPSLoggerService.STREAMBROADCAST.equals(sent.getAction())) assertEquals(app.getPackageName(), sent.getPackage());
    }

    @Test
    public void aTrackIsPublishedForTheDevice() throws Exception {
        AtomicReference<String> status = new AtomicReference<>();
        // Calls the service directly with an empty Track; the callback stores either the body or
        // the error text, so a failure appears in the assertion message instead of as a timeout.
        ApiRestAdapter.get(app, endpoint).create(PositionsService.class).publishTrack("device-1", new Track(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                status.set(s);
            }

            @Override
            public void failure(RetrofitError error) {
                status.set(error.toString());
            }
        });
        await(() -> status.get() != null);
        assertEquals("ok", status.get());
        // The server must have added exactly one track under the device.
        assertEquals(1, server.data().getAsJsonObject("devices").getAsJsonObject("device-1").getAsJsonArray("tracks").size());
    }

    /** The sync sends the queue (CustomAppSyncTest). */
    @Test
    public void withTheServerDownTheLocationIsQueued() throws Exception {
        // With the server stopped the upload cannot succeed, and the queued count is expected to
        // reach exactly one.
        server.stop();
        PositionsRepository queue = new PositionsRepository(app);
        app.sendBroadcast(new Intent("br.com.ralvilia.api.tracking.REQUEST_LOCATION_UPDATE"));
        await(() -> queue.count() == 1);
    }

    private JsonArray positions() {
        // Each level may be missing while the server has not received anything yet, so null is
        // passed down instead of throwing.
        JsonObject devices = server.data().getAsJsonObject("devices");
        JsonObject device = devices == null ? null : devices.getAsJsonObject("device-1");
        return device == null ? null : device.getAsJsonArray("positions");
    }

    /** The broadcasts and Retrofit's callbacks run on the main looper; the call on its own thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; each round drains the main looper so
        // posted callbacks run, then sleeps so the network thread can progress.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checks once more after the loop, so a condition that never turned true fails the test
        // here.
        assertEquals(true, done.getAsBoolean());
    }
}

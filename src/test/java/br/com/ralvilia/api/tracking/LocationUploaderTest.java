package br.com.ralvilia.api.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.function.BooleanSupplier;

import br.com.ralvilia.api.repositories.PositionsRepository;
import br.com.selratro.app.TestServer;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocationUploaderTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ApiServer server = new ApiServer();

    @Before
    public void lastKnownLocation() throws Exception {
        TestServer.start(server);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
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
        await(() -> positions() != null && positions().size() == 1);
        assertEquals(-23.55, positions().get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }

    /** The sync sends the queue (CustomAppSyncTest). */
    @Test
    public void withTheServerDownTheLocationIsQueued() throws Exception {
        server.stop();
        PositionsRepository queue = new PositionsRepository(app);
        app.sendBroadcast(new Intent("br.com.ralvilia.api.tracking.REQUEST_LOCATION_UPDATE"));
        await(() -> queue.count() == 1);
    }

    private JsonArray positions() {
        JsonObject devices = server.data().getAsJsonObject("devices");
        JsonObject device = devices == null ? null : devices.getAsJsonObject("device-1");
        return device == null ? null : device.getAsJsonArray("positions");
    }

    /** The broadcasts and Retrofit's callbacks run on the main looper; the call on its own thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(true, done.getAsBoolean());
    }
}

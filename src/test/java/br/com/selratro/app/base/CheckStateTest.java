/*
 * Runs CheckState.checkAll twice for one stored account while the Hotspot shadow reports a hotspot
 * that is on. The first run must register the push token on the ApiServer under the ANDROID_ID set
 * here. The second run must not add a further tethering event.
 */
package br.com.selratro.app.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.selratro.app.TestServer;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TetheringStateReceiverTest.Hotspot.class)
public class CheckStateTest {

    private final ApiServer server = new ApiServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void checkAllReportsTheHotspotAndRegistersTheTokenOnceADay() throws Exception {
        TestServer.start(server);
        // withAccount stores a single account named bd with the anti-tethering feature set to
        // "true".
        Context app = TetheringStateReceiverTest.withAccount("true");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Account account = new AccountsRepository(app).getAccounts().get().get(0);
        TetheringStateReceiverTest.Hotspot.on = true;

        new CheckState(app, account).checkAll();
        JsonObject device = null;
        // Registration happens in the background. The loop idles the looper and polls the server's
        // devices for at most 200 rounds of 25 ms (about 5 s).
        for (int i = 0; i < 200 && device == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            device = server.data().getAsJsonObject("devices") == null ? null : server.data().getAsJsonObject("devices").getAsJsonObject("device-1");
        }
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("app_gcm_id").getAsString());

        new CheckState(app, account).checkAll();
        // Two checkAll runs with the hotspot on must leave exactly one pending tethering event.
        assertEquals(1, new EventsRepository(app).getPendingEventsByAccountOfType("bd", "tethering").size());
    }
}

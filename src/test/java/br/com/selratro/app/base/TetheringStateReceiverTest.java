/*
 * Checks how the app reacts to the WIFI_AP_STATE_CHANGED broadcast, with the Hotspot shadow
 * controlling what isWifiApEnabled reports. withAccount stores a single account named bd whose
 * anti-tethering feature is set to the given string; CheckStateTest reuses both this helper and
 * the shadow. The test broadcasts with the feature off, then on, then with the hotspot off, and
 * after each broadcast it checks the notification and the pending tethering events.
 */
package br.com.selratro.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.EventsRepository;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TetheringStateReceiverTest.Hotspot.class)
public class TetheringStateReceiverTest {

    /** The hidden WifiManager#isWifiApEnabled, which the framework leaves false here. */
    @Implements(WifiManager.class)
    public static class Hotspot extends ShadowWifiManager {
        /**
         * The field is static, so a test can set it without holding the shadow instance that
         * Robolectric creates.
         */
        static boolean on;

        @Implementation
        protected boolean isWifiApEnabled() {
            return on;
        }
    }

    static Context withAccount(String antiTethering) {
        Context app = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.setName("bd");
        account.setFeatureSet(new HashMap<>(Collections.singletonMap("feature.anti_tethering", antiTethering)));
        // The test calls this a second time with "true" to turn the feature on for the same
        // account name.
        new AccountsRepository(app).onChanged(Collections.singletonList(account));
        return app;
    }

    @Test
    public void aHotspotIsReportedAndWarnedOfOnlyWithTheFeatureOn() throws Exception {
        Context app = withAccount("false");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Hotspot.on = true;
        hotspotStateChanged(app);
        // With the feature set to "false", an active hotspot posts no notification.
        assertEquals(0, notifications.size());

        withAccount("true");
        hotspotStateChanged(app);
        // The notification's text is read from the android.text extra, which is the key
        // Notification.EXTRA_TEXT names.
        assertEquals(TetheringManager.NOTIFICATION_TEXT, notifications.getNotification(TetheringManager.NOTIFICATION_ID).extras.getString("android.text"));
        List<Event> events = new EventsRepository(app).getPendingEventsByAccountOfType("bd", "tethering");
        assertEquals(1, events.size());
        // This framework has no setWifiApEnabled, so the hotspot could not be switched off.
        assertEquals("true", events.get(0).getData().get("is_sharing"));

        // When the hotspot is turned off, the notification must be removed. The event already
        // recorded stays pending, and no second event is added.
        Hotspot.on = false;
        hotspotStateChanged(app);
        assertNull(notifications.getNotification(TetheringManager.NOTIFICATION_ID));
        assertEquals(1, new EventsRepository(app).getPendingEventsByAccountOfType("bd", "tethering").size());
    }

    private static void hotspotStateChanged(Context app) {
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        // The broadcast is delivered through the main looper, so idling here runs the receiver
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

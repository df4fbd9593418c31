/*
 * Delivers data messages to CustomFirebaseMessagingService the way a push arrives, as a
 * MESSAGING_EVENT intent with string extras, then reads the posted notification and the
 * PendingIntent behind it. startServer stores one local account named bd before each test. The
 * tests check which screen each action opens, that sync set to true fills the jobs repository from
 * the ApiServer, and that a new token is sent to the server as the device's registration.
 */
package br.com.selratro.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.selratro.app.TestServer;
import br.com.selratro.app.activities.CheckStateActivity;
import br.com.selratro.app.activities.JobsActivity;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CustomFirebaseMessagingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ApiServer server = new ApiServer();

    @Before
    public void startServer() throws Exception {
        // No test signs in here except syncTrueSyncsTheAccount, which does so itself.
        TestServer.start(server);
        Account account = new Account();
        account.setName("bd");
        new AccountsRepository(app).onChanged(Collections.singletonList(account));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachActionOpensItsScreenForTheAccount() {
        // The account is given as BD, and the intent still carries the stored bd account. The id 7
        // is the id the notification is posted under.
        push("account", "BD", "id", "7", "title", "Atenção", "text", "Verifique", "action", "root");
        Intent root = shadowOf(notification(7).contentIntent).getSavedIntent();
        assertEquals(CheckStateActivity.class.getName(), root.getComponent().getClassName());
        assertEquals("bd", ((Account) root.getSerializableExtra("ACCOUNT")).getName());
        // Opening the notification must start a new task and clear the existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, root.getFlags());
        assertEquals("Verifique", notification(7).extras.getString(Notification.EXTRA_TEXT));

        // bd gets a started route, route 4, whose id the jobs action must pass on as ROUTE_ID.
        new RoutesRepository(app).onChanged(Collections.singletonList(new Gson().fromJson("{id: 4, account: 'bd', state: 'started'}", Route.class)));
        // The id x is not a number, and the notification is read back under 99.
        push("account", "bd", "id", "x", "title", "Novas ordens", "action", "jobs");
        Intent jobs = shadowOf(notification(99).contentIntent).getSavedIntent();
        assertEquals(JobsActivity.class.getName(), jobs.getComponent().getClassName());
        assertEquals(4, jobs.getIntExtra("ROUTE_ID", -1));

        // A message with no account is posted under id 0, and its notification has no content
        // intent.
        push("title", "Sem conta", "action", "root");
        assertNull(notification(0).contentIntent);
    }

    @Test
    public void syncTrueSyncsTheAccount() throws Exception {
        TestServer.signIn(server);
        push("account", "bd", "id", "5", "title", "Atualize", "sync", "true");
        // The loop only sleeps, up to 200 rounds of 25 ms, until bd's jobs appear in the
        // repository.
        for (int i = 0; i < 200 && new JobsRepository(app).getJobs("bd").get().isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertTrue(!new JobsRepository(app).getJobs("bd").get().isEmpty());
    }

    @Test
    public void aNewTokenRegistersTheDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The device is read straight after onNewToken returns, so the registration must already
        // have reached the server by then.
        Robolectric.setupService(CustomFirebaseMessagingService.class).onNewToken("token-1");
        JsonObject device = server.data().getAsJsonObject("devices").getAsJsonObject("device-1");
        assertEquals("token-1", device.get("app_gcm_id").getAsString());
        assertEquals(Build.MODEL, device.get("model").getAsString());
        assertEquals(Build.MANUFACTURER, device.get("manufacturer").getAsString());
        assertEquals("selratro", device.get("app_name").getAsString());
        assertEquals("1.0", device.get("app_version").getAsString());
    }

    /** As the host delivers a data message: the service started with its string extras. */
    private void push(String... pairs) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        // startCommand is called with flags 0 and start id 1, and the service handles the intent
        // as a delivered message.
        Robolectric.buildService(CustomFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Idling lets work posted to the main looper finish before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }
}

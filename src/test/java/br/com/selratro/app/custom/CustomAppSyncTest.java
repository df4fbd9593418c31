/*
 * Exercises the app's data sync end to end against an in-process ApiServer started before each
 * test. Each test fills the local repositories and, where needed, signs in through TestServer. It
 * then starts a sync through CustomAppSyncUtils, a StateMachine or CustomSyncAdapter, and waits
 * with await until a DATA_SYNC broadcast has been recorded or another condition holds. The checks
 * read both the server's JSON data and the local repositories. They cover the upload of events,
 * tasks and positions, routes replaced per account, a wrong token, and the adapter's check for an
 * authorized session.
 */
package br.com.selratro.app.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import br.com.ralvilia.activities.BaseIntents;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.EventBuilder;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.Task;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.PositionsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.TasksRepository;
import br.com.ralvilia.api.repositories.WaypointsRepository;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.sync.Sync;
import br.com.ralvilia.workflows.BasicWorkflow;
import br.com.ralvilia.workflows.StateMachine;
import br.com.selratro.app.TestServer;
import br.com.selratro.app.syncadapter.CustomSyncAdapter;
import stubs.server.ApiServer;

/** The sync path against the server stand-in, started in-process on its seed. */
@RunWith(RobolectricTestRunner.class)
public class CustomAppSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiServer server = new ApiServer();
    /**
     * Each DATA_SYNC broadcast received is added here. Tests wait on the size of this list to know
     * that a sync has finished.
     */
    private final List<Intent> synced = new ArrayList<>();
    private final AccountsRepository accounts = new AccountsRepository(context);
    private final JobsRepository jobs = new JobsRepository(context);
    private final EventsRepository events = new EventsRepository(context);
    private final TasksRepository tasks = new TasksRepository(context);

    @Before
    public void startServer() throws Exception {
        TestServer.start(server);
        // The receiver is registered before any test code runs, so it is already listening when a
        // sync ends.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                synced.add(intent);
            }
        }, new IntentFilter(BaseIntents.DATA_SYNC));
    }

    @After
    public void stopServer() {
        server.stop();
    }


    /** Idles the main looper (where DATA_SYNC and the position upload's callback land) until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // The loop checks the condition first, sleeps 20 ms between rounds and fails once 20 s
        // have passed. Each round idles the main looper so that posted callbacks run.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for the sync", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stores the server's accounts and a job as a previous sync would have. */
    private void storeFromServer(int jobId) {
        // A single job is wrapped in brackets so it parses as a one-item list, the same shape as
        // the accounts list.
        accounts.onChanged(TestServer.JSON.fromJson(server.data().get("accounts"), new TypeToken<List<Account>>() {}.getType()));
        jobs.onChanged(TestServer.JSON.fromJson("[" + server.job(jobId) + "]", new TypeToken<List<Job>>() {}.getType()));
    }

    private List<Integer> jobIds(String account) {
        return jobs.getJobs(account).get().stream().map(Job::getId).sorted().collect(Collectors.toList());
    }

    /**
     * Every event built here belongs to the account bd.
     */
    private static Event event(String jobId, String type, String uuid) {
        return new EventBuilder().withJobId(jobId).withAccount("bd").withType(type).withUuid(uuid).build();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static Account account(String name) {
        Account account = new Account();
        account.setName(name);
        return account;
    }

    @Test
    public void manualSyncUploadsStoredDataAndFillsTheLocalDatabase() throws Exception {
        TestServer.signIn(server);
        // The device id the positions go under (Robolectric's device has none).
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PositionsRepository positions = new PositionsRepository(context);
        Location location = new Location("gps");
        location.setLatitude(-23.5766);
        // The latitude is checked again on the server, with a delta of 0, after the upload.
        positions.add(Position.fromLocation(location));
        // An event for job 101 is queued while only job 102 is stored locally.
        events.add(event("101", "enroute", "e1"));
        jobs.onChanged(TestServer.JSON.fromJson("[" + server.job(102) + "]", new TypeToken<List<Job>>() {}.getType()));
        // The first pickup task of job 102 is marked successful and stored. The task then counts
        // as dirty until the sync uploads it.
        Task pickup = tasks.getTasks("bd", jobs.getById(102), Task.TYPE_PICKUP).get().get(0);
        pickup.setStatus(Task.STATUS_SUCCESS);
        tasks.updateAll(Collections.singletonList(pickup));

        new CustomAppSyncUtils(context, account("bd")).requestSync();
        // The broadcast alone is not enough to wait on, because the position upload completes
        // through its own callback on the main looper.
        await(() -> !synced.isEmpty() && positions.count() == 0);

        // The server received the event (it moved the job), the done task and the position.
        assertEquals("enroute", str(server.job(101), "state"));
        assertEquals("e1", str(server.data().getAsJsonArray("events").get(0).getAsJsonObject(), "uuid"));
        assertEquals(Task.STATUS_SUCCESS, str(server.job(102).getAsJsonArray("tasks").get(0).getAsJsonObject(), "status"));
        JsonObject device = server.data().getAsJsonObject("devices").getAsJsonObject("device-1");
        assertEquals(-23.5766, device.getAsJsonArray("positions").get(0).getAsJsonObject().get("latitude").getAsDouble(), 0);
        assertTrue(events.getPendingEventsByAccount("bd").isEmpty());
        assertTrue(tasks.getDirtyTasks("bd").get().isEmpty());

        // The local database holds what the server holds for each account.
        assertEquals(2, accounts.getAccounts().get().size());
        assertEquals(1, (int) new RoutesRepository(context).getRoutes("bd").get().get(0).getId());
        assertEquals(List.of(101, 102), jobIds("bd"));
        assertEquals("enroute", jobs.getById(101).getState());
        assertEquals(List.of(301), jobIds("norte"));
        ListItemsRepository lists = new ListItemsRepository(context);
        assertEquals(3, lists.getItems("bd", "forms").size());
        assertEquals(3, lists.getItems("bd", "pause_reasons").size());
        assertEquals(2, lists.getItems("norte", "forms").size());
    }

    @Test
    public void aPositionStoredWhileTheUploadRunsStaysForTheNextSync() throws Exception {
        TestServer.signIn(server);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PositionsRepository positions = new PositionsRepository(context);
        // The test stores one position here and a second one after the sync has started, so two
        // are stored in total. The upload removes only the first, which leaves a count of 1.
        positions.add(Position.fromLocation(new Location("gps")));

        // The upload's callback lands on the main looper, after this position is stored.
        new CustomAppSyncUtils(context, account("bd")).getSync().dataSync(0, true);
        positions.add(Position.fromLocation(new Location("gps")));
        await(() -> positions.count() < 2);
        assertEquals(1, positions.count());
    }

    @Test
    public void syncReplacesEachAccountsOwnRoutes() throws Exception {
        TestServer.signIn(server);
        JsonObject data = server.data();
        // The second account gains the routes feature, and the server gets route 3 for norte with
        // waypoint 603.
        data.getAsJsonArray("accounts").get(1).getAsJsonObject().getAsJsonObject("feature_set").addProperty("feature.routes", "true");
        data.getAsJsonArray("routes").add(TestServer.<JsonObject>parse("{'id': 3, 'account': 'norte', 'user_id': 1, 'state': 'waiting',"
                + " 'waypoints': [{'id': 603, 'index': 1, 'job_id': 301, 'route_id': 3}]}", JsonObject.class));
        // A route of bd's that the server no longer returns.
        RoutesRepository routes = new RoutesRepository(context);
        routes.onChanged(List.of(TestServer.<Route>parse("{'id': 9, 'account': 'bd', 'waypoints': [{'id': 609, 'route_id': 9}]}", Route.class)));

        new CustomAppSyncUtils(context, account("bd")).requestSync();
        await(() -> !synced.isEmpty());

        // bd's route 9 is not on the server, so it is replaced by route 1 and its waypoints are
        // removed with it. norte's current route is route 3.
        assertEquals(List.of(1), routes.getRoutes("bd").get().stream().map(Route::getId).collect(Collectors.toList()));
        assertEquals(2, routes.getCurrentRoute("bd").getWaypoints().size());
        assertEquals(603, (int) routes.getCurrentRoute("norte").getWaypoints().get(0).getId());
        assertTrue(new WaypointsRepository(context).getWaypoints(9).get().isEmpty());
    }

    @Test
    public void runEventStoresEventAndStateThenSyncsAndTheServerMovesTheJob() throws Exception {
        TestServer.signIn(server);
        storeFromServer(101);
        Account bd = accounts.getAccounts().get().stream().filter(a -> a.getName().equals("bd")).findFirst().get();
        Sync appSync = new CustomAppSyncUtils(context, bd).getSync();
        List<String> atSync = new ArrayList<>();
        // The wrapper records the mode, the number of pending events and the job's state at the
        // moment of the call, then passes the call to the real sync.
        Sync sync = (mode, manual) -> {
            atSync.add(mode + " " + events.getPendingEventsByAccount("bd").size() + " " + jobs.getById(101).getState());
            appSync.dataSync(mode, manual);
        };

        StateMachine machine = new StateMachine(context, jobs.getById(101), new BasicWorkflow(bd.getWorkflow()), sync);
        // runEvent returns the job's new state.
        assertEquals("checkedin", machine.runEvent(event("101", "checkin", "e2")));
        await(() -> !synced.isEmpty());

        // The event and the new state were stored before the (partial) sync ran.
        assertEquals(List.of("1 1 checkedin"), atSync);
        JsonObject posted = server.data().getAsJsonArray("events").get(0).getAsJsonObject();
        // The uploaded event's data carries the job's state before the event, assigned, while both
        // the server and the local copy move the job on to checkedin.
        assertEquals("assigned", str(posted.getAsJsonObject("data"), "state"));
        assertEquals("checkedin", str(server.job(101), "state"));
        assertEquals("checkedin", jobs.getById(101).getState());
        assertTrue(events.getPendingEventsByAccount("bd").isEmpty());
    }

    @Test
    public void syncWithAWrongTokenKeepsLocalDataAndStillBroadcasts() throws Exception {
        // The session is registered with a wrong token, and there is no TestServer.signIn in this
        // test.
        Session.getSession(context).register(1, "carlos@selratro.com.br", "wrong-token", "driver");
        storeFromServer(101);
        events.add(event("101", "enroute", "e3"));

        new CustomAppSyncUtils(context, account("bd")).requestSync();
        await(() -> !synced.isEmpty());

        // The rejected sync still broadcasts, the local accounts and job stay in place, the event
        // remains pending, and the server never receives an events entry.
        assertEquals(2, accounts.getAccounts().get().size());
        assertEquals(List.of(101), jobIds("bd"));
        assertEquals(1, events.getPendingEventsByAccount("bd").size());
        assertFalse(server.data().has("events"));
    }

    @Test
    public void syncAdapterSyncsOnlyWithAnAuthorizedSessionAndAlwaysBroadcasts() throws Exception {
        // A periodic sync runs with the app in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        // A cached importance puts the app's process in the background, as it is during a periodic
        // sync.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        CustomSyncAdapter adapter = new CustomSyncAdapter(context, true);
        android.accounts.Account syncAccount = new android.accounts.Account("selratro", "br.com.selratro.app.account");

        // Without a session, the adapter stores nothing but still broadcasts DATA_SYNC.
        adapter.onPerformSync(syncAccount, new Bundle(), "br.com.selratro.app.provider", null, new SyncResult());
        await(() -> synced.size() == 1);
        assertTrue(accounts.getAccounts().get().isEmpty());

        TestServer.signIn(server);
        // After sign-in, the same call fills the accounts and bd's jobs.
        adapter.onPerformSync(syncAccount, new Bundle(), "br.com.selratro.app.provider", null, new SyncResult());
        await(() -> synced.size() == 2);
        assertEquals(2, accounts.getAccounts().get().size());
        assertEquals(List.of(101, 102), jobIds("bd"));
    }
}

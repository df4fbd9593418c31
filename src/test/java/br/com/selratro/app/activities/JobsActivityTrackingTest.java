/*
 * Checks how JobsActivity starts and stops GPSLoggerService depending on the account's
 * "feature.restricted_tracking" value and the route's state. With "false" the logger starts even
 * while the route is "waiting". With "true" it is stopped until the route is "started", then
 * started on the next resume. The open helper clears recorded service starts before building the
 * screen, and loggerStarted consumes them, so each check sees only starts since the previous one.
 */
package br.com.selratro.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.HashMap;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.app.Session;
import nl.ralmevio.android.gpstracker.logger.GPSLoggerService;

@RunWith(RobolectricTestRunner.class)
public class JobsActivityTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackingFollowsTheRouteStateOnlyWhenRestricted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new Session(app).register(1, "carlos@selratro.com.br", "token", "driver");
        // The route begins "waiting", which restricted tracking treats as not under way.
        Route route = new Gson().fromJson("{id: 1, account: 'bd', state: 'waiting'}", Route.class);
        new RoutesRepository(app).onChanged(Collections.singletonList(route));

        open("false");
        assertTrue(loggerStarted());

        ActivityController<JobsActivity> restricted = open("true");
        // Restricted tracking stops the logger while the route is "waiting", and starts nothing.
        assertEquals(GPSLoggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(!loggerStarted());

        new RoutesRepository(app).updateState(route, "started");
        // Pause then resume makes the screen check the route again, now "started", so the logger
        // starts and no stop is recorded.
        restricted.pause().resume();
        assertTrue(loggerStarted());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    private ActivityController<JobsActivity> open(String restrictedTracking) {
        Account account = new Account();
        account.setName("bd");
        account.setTitle("BD Serviços");
        // The feature value is the string "true" or "false", held in a mutable HashMap.
        account.setFeatureSet(new HashMap<>(Collections.singletonMap("feature.restricted_tracking", restrictedTracking)));
        // Clearing here keeps starts made by an earlier screen in this test from counting for this
        // one.
        shadowOf(app).clearStartedServices();
        return Robolectric.buildActivity(JobsActivity.class, new Intent(app, JobsActivity.class).putExtra("ACCOUNT", account)).setup();
    }

    private boolean loggerStarted() {
        boolean started = false;
        for (Intent service : shadowOf(app).getAllStartedServices())
            started |= GPSLoggerService.class.getName().equals(service.getComponent().getClassName());
        // Clearing makes the next check see only starts that happen after this one.
        shadowOf(app).clearStartedServices();
        return started;
    }
}

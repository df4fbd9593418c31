/*
 * Checks that CheckStateActivity counts down from 30, syncs, and always ends by starting
 * JobsActivity with the account. It ends this way whether the sync finishes first or the countdown
 * does. The fixture's server, open and waitFor drive both cases.
 */
package br.com.selratro.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.selratro.app.R;
import br.com.selratro.app.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CheckStateActivityTest extends ScreenFixture {

    @Test
    public void itShowsTheCountdownSyncsAndGoesHomeWhenTheSyncIsDone() throws Exception {
        // The server now reports job 101 as "enroute", so the local repository holding that state
        // afterwards proves the sync ran.
        server.job(101).addProperty("state", "enroute");
        CheckStateActivity screen = open(CheckStateActivity.class);
        assertEquals("30", ((TextView) screen.findViewById(R.id.txt_timeout)).getText());
        Intent home = awaitHome(screen);
        assertEquals("bd", ((Account) home.getSerializableExtra("ACCOUNT")).getName());
        assertEquals("enroute", new JobsRepository(app).getById(101).getState());
    }

    @Test
    public void itGoesHomeWhenTheCountdownEndsBeforeTheSync() throws Exception {
        // The static TICK drops from 1000 to 10 so the 30 steps end quickly. The static value
        // outlives this test, which is why the finally block puts it back.
        ReflectionHelpers.setStaticField(CheckStateActivity.class, "TICK", 10);
        // A server that never answers: the sync stays out.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket binds a free port and nothing ever reads from it, so the sync's request
            // hangs and only the countdown can end the screen.
            TestServer.point(silent.getLocalPort());
            CheckStateActivity screen = open(CheckStateActivity.class);
            awaitHome(screen);
            assertEquals("0", ((TextView) screen.findViewById(R.id.txt_timeout)).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(CheckStateActivity.class, "TICK", 1000);
        }
    }

    private static Intent awaitHome(CheckStateActivity screen) throws InterruptedException {
        // peek leaves the started intent in place, so the getNext call below can consume it once
        // waitFor sees it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(JobsActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }
}

package br.com.selratro.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.nio.file.Paths;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.app.Session;
import br.com.selratro.app.R;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CheckStateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void itSyncsAndGoesHomeWhenTheSyncIsDone() throws Exception {
        ApiServer server = new ApiServer();
        server.start(8089, Paths.get("stubs/server/seed.json"));
        try {
            JsonObject user = server.signIn("carlos@selratro.com.br", "carlos123");
            new Session(app).register(user.get("id").getAsInt(), "carlos@selratro.com.br", user.get("auth_token").getAsString(), "driver");
            CheckStateActivity screen = open();
            Intent home = awaitHome(screen);
            assertEquals("bd", ((Account) home.getSerializableExtra("ACCOUNT")).getName());
            assertFalse(new JobsRepository(app).getJobs("bd").get().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void itGoesHomeWhenTheCountdownEndsBeforeTheSync() throws Exception {
        ReflectionHelpers.setStaticField(CheckStateActivity.class, "TICK", 10);
        // A server that never answers: the sync stays out.
        try (ServerSocket silent = new ServerSocket(8089)) {
            new Session(app).register(1, "carlos@selratro.com.br", "token", "driver");
            CheckStateActivity screen = open();
            awaitHome(screen);
            assertEquals("0", ((TextView) screen.findViewById(R.id.txt_timeout)).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(CheckStateActivity.class, "TICK", 1000);
        }
    }

    private CheckStateActivity open() {
        Account account = new Account();
        account.setName("bd");
        account.setTitle("BD Serviços");
        return Robolectric.buildActivity(CheckStateActivity.class, new Intent(app, CheckStateActivity.class).putExtra("ACCOUNT", account)).setup().get();
    }

    private static Intent awaitHome(CheckStateActivity screen) throws InterruptedException {
        Intent home = null;
        for (int i = 0; i < 400 && home == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            home = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(JobsActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }
}

package br.com.selratro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;

import br.com.ralvilia.app.Session;
import stubs.server.ApiServer;

/** The server stand-in for tests: on a free port (runs share this machine), given to the app as its api_endpoint. */
public final class TestServer {

    public static String start(ApiServer server) throws IOException {
        return point(server.start(0, Paths.get("stubs/server/seed.json")));
    }

    /** Points the app's api_endpoint at a port of this machine. */
    public static String point(int port) {
        String endpoint = "http://127.0.0.1:" + port;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("api_endpoint", endpoint);
        return endpoint;
    }

    /** Carlos signed in, his session registered as the sign-in screen does. */
    public static JsonObject signIn(ApiServer server) {
        JsonObject user = server.signIn("carlos@selratro.com.br", "carlos123");
        Session.getSession(RuntimeEnvironment.getApplication()).register(user.get("id").getAsInt(),
                user.get("email").getAsString(), user.get("auth_token").getAsString(), user.get("role").getAsString());
        return user;
    }
}

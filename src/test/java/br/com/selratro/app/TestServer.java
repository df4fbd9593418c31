package br.com.selratro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Paths;

import br.com.ralvilia.app.Session;
import stubs.server.ApiServer;

/** The server stand-in for tests, on a free port (runs share this machine) given to the app as its api_endpoint, and the API's JSON. */
public final class TestServer {

    /** The JSON settings of ApiRestAdapter. */
    public static final Gson JSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    /** API JSON written with single quotes. */
    public static <T> T parse(String json, Type type) {
        return JSON.fromJson(json.replace('\'', '"'), type);
    }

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

package br.com.selratro.app.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import br.com.ralvilia.activities.BaseIntents;
import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.UsersRepository;
import br.com.selratro.app.TestServer;
import br.com.selratro.app.custom.CustomAppSync;
import stubs.server.ApiServer;

/**
 * Carlos signed in against the server stand-in, his data stored on the device by a run of the
 * app's sync, and helpers to open a screen and read what it shows.
 */
public abstract class ScreenFixture {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final ApiServer server = new ApiServer();
    protected Account bd;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void signInAndSync() throws Exception {
        // A device with its shared storage mounted (pictures and avatars live there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        String endpoint = TestServer.start(server);
        JsonObject user = TestServer.signIn(server);
        ApiUser carlos = new ApiUser(user.get("id").getAsInt(), null, user.get("auth_token").getAsString(), endpoint, "driver");
        new CustomAppSync(app, carlos, new JobsRepository(app),
                new RoutesRepository(app), new UsersRepository(app), new ListItemsRepository(app)).dataSync(0, true);
        for (Account account : new AccountsRepository(app).getAccounts().get())
            if (account.getName().equals("bd")) bd = account;
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    protected <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(app, screen).putExtra("ACCOUNT", bd);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers yes to the dialog on top (its buttons act through the main looper). */
    protected static void confirm() throws InterruptedException {
        waitFor(() -> true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The first view of a type under a view. */
    protected static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A sync ran to its end (the screens wait for its broadcast). */
    protected boolean synced() {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> BaseIntents.DATA_SYNC.equals(i.getAction()));
    }

    /** The visible texts under a view, list rows included, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString().replace('\u00a0', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The texts of each row of a list, built by its adapter. */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }
}

/*
 * Drives the sign-in screen under Robolectric against an ApiServer that is started before each
 * test and stopped after it. Each test builds SignInActivity through signIn, which fills both
 * fields and clicks the button, and then checks what the screen shows, what Session holds and
 * which activity is started next. The longest test follows the flow onward: the account listing
 * intent is resolved to its activity, the picked account opens JobsActivity, and logout leads back
 * to sign-in. Server replies arrive on the main looper, so checks on them go through
 * ScreenFixture.waitFor.
 */
package br.com.selratro.app.activities;

import static br.com.selratro.app.activities.ScreenFixture.rows;
import static br.com.selratro.app.activities.ScreenFixture.texts;
import static br.com.selratro.app.activities.ScreenFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import br.com.ralvilia.app.Session;
import br.com.selratro.app.R;
import br.com.selratro.app.TestServer;
import br.com.selratro.app.base.CustomNavigator;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final ApiServer server = new ApiServer();

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // JUnit builds a new test instance for each test, so each test gets its own ApiServer from
        // the field, and stopServer shuts it down.
        TestServer.start(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnSignIn() throws Exception {
        // The rejection arrives asynchronously, so the screen is not checked until the looper has
        // run.
        SignInActivity activity = signIn("carlos@selratro.com.br", "errada");
        String error = activity.getString(R.string.crouton_not_authorized);
        // waitFor idles the looper until some visible TextView contains the error, for at most 600
        // rounds of 25 ms (about 15 s). The assertion repeats the check, so a timeout fails the
        // test instead of passing quietly.
        waitFor(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(error)));
        assertTrue(texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(error)));
        // The failed attempt must leave the screen open and the session unauthorized.
        assertFalse(activity.isFinishing());
        assertFalse(Session.getSession(activity).isAuthorized());
    }

    @Test
    public void emptyEmailShowsTheFieldError() {
        // A build whose manifest has no meta-data at all still opens its screens (Mint is optional).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        // An empty email is rejected on the screen before any request is made, so nothing needs to
        // be awaited and no activity may be started.
        SignInActivity activity = signIn("", "carlos123");
        assertEquals(activity.getString(R.string.validation_field_required),
                ((EditText) activity.findViewById(R.id.sign_in_email)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInListsTheAccountsAndOpensTheJobsOfThePickedOneThenLogoutClearsTheSession() throws Exception {
        SignInActivity signIn = signIn("carlos@selratro.com.br", "carlos123");
        // A successful sign-in finishes the screen, so isFinishing is the signal that the server's
        // answer has been handled.
        waitFor(signIn::isFinishing);
        assertTrue(Session.getSession(signIn).isAuthorized());
        // The screen starts an implicit intent identified only by its action. resolve turns it
        // into one that names a component, which buildActivity can use.
        Intent listing = shadowOf(signIn).getNextStartedActivity();
        assertEquals("br.com.ralvilia.intent.action.ACCOUNT_LISTING.selratro", listing.getAction());

        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class, resolve(signIn, listing)).setup().get();
        ListView list = accounts.findViewById(R.id.accounts_list);
        // The accounts load in the background, so the test waits for both entries before reading
        // the adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("BD Serviços", list.getAdapter().getItem(0));
        // Position 1 is the account after BD Serviços. Its single job, 301, is what the jobs list
        // must show below.
        shadowOf(list).performItemClick(1);
        Intent home = shadowOf(accounts).getNextStartedActivity();
        assertEquals(JobsActivity.class.getName(), home.getComponent().getClassName());

        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class, home).setup().get();
        ListView jobList = jobs.findViewById(R.id.list_results);
        // The adapter may still be null until the jobs have loaded, so the check guards against
        // that first.
        waitFor(() -> jobList.getAdapter() != null && jobList.getAdapter().getCount() == 1);
        assertTrue(rows(jobList).toString().contains("301"));

        // logout must start the sign-in screen and leave the session unauthorized.
        new CustomNavigator(jobs, null).logout();
        Intent signInAgain = shadowOf(jobs).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), resolve(jobs, signInAgain).getComponent().getClassName());
        assertFalse(Session.getSession(jobs).isAuthorized());
    }

    private static SignInActivity signIn(String email, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) activity.findViewById(R.id.sign_in_password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    /** The explicit intent the system would resolve an implicit one to. */
    private static Intent resolve(Activity activity, Intent intent) {
        // resolveActivity returns null when no activity matches the intent, and this line then
        // throws NullPointerException.
        String target = activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The copy keeps the action and extras and only adds the resolved class name.
        return new Intent(intent).setClassName(activity, target);
    }
}

/*
 * Signs the technician in: the Binder keeps the email and password fields in the form map through
 * HashMapBinderWire, and a click signs in only when both validators pass. The API call runs in the
 * background; on success the Session is registered, the account listing opens and this screen
 * closes, otherwise an error alert is shown.
 */
package br.com.selratro.app.activities;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import br.com.ralvilia.activities.Actions;
import br.com.ralvilia.activities.BaseActivity;
import br.com.ralvilia.api.models.AuthInfo;
import br.com.ralvilia.api.services.AuthService;
import br.com.ralvilia.api.utils.ApiRestAdapter;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.ui.utils.Alerts;
import br.com.ralvilia.ui.utils.AsyncTaskWithProgressDialog;
import br.com.selratro.app.R;
import br.com.selratro.app.controllers.utils.HashMapBinderWire;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher and the target of logout: signs the technician in against the API and registers
 * the Session, then goes on to the account choice.
 */
public class SignInActivity extends BaseActivity {

    /**
     * Filled by the binder from the views; signIn reads the two values from here after isValid.
     */
    private final Map<String, Object> form = new HashMap<>();
    private Binder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        binder = new Binder(findViewById(R.id.sign_in_form), new HashMapBinderWire(form));
        binder.bind("email", R.id.sign_in_email, new Binder.EmailValidator(this));
        binder.bind("password", R.id.sign_in_password, new Binder.NotEmptyValidator(this));
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder.isValid())
                    signIn((String) form.get("email"), (String) form.get("password"));
            }
        });
    }

    private void signIn(final String email, final String password) {
        new AsyncTaskWithProgressDialog<Void, Void, Object>(this, getString(R.string.signing_in)) {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    AuthService authService = ApiRestAdapter.get(SignInActivity.this, getMetadata(SignInActivity.this, "api_endpoint")).create(AuthService.class);
                    // The device's ANDROID_ID goes to the API as the device uuid.
                    String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Exceptions are returned instead of thrown, so the result is an AuthInfo or
                    // the Exception, and onPostExecute branches on that type on the UI thread.
                    return authService.auth(email, password, getApplicationName(SignInActivity.this), uuid, "driver", null);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result instanceof AuthInfo) {
                    AuthInfo info = (AuthInfo) result;
                    // The Session is registered before the next screen starts, since
                    // AccountsActivity builds nothing without a session.
                    Session.getSession(SignInActivity.this).register(info.getId(), info.getEmail(), info.getAuthToken(), info.getRole());
                    startActivity(Actions.appIntent(Actions.ACCOUNT_LISTING, getApplicationName(SignInActivity.this)));
                    // Finishing removes the sign-in screen, so going back from the account list
                    // does not return here.
                    finish();
                } else {
                    Alerts.displayAlertError(SignInActivity.this, (Exception) result);
                }
            }
        }.execute();
    }
}

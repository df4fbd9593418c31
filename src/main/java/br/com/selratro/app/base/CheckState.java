/*
 * Groups an account's state checks: clock resync, Wi-Fi sharing detection and push-token
 * registration. checkAll throttles each check through CheckControl under its own key, running the
 * clock check at most every 10 minutes and the other two at most daily. checkAllUnguarded runs all
 * three at once. The tethering and registration checks first read account feature flags and return
 * early when a flag is off.
 */
package br.com.selratro.app.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.utils.RegistrationUtils;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.ralvilia.utils.DateUtils;
import br.com.selratro.app.R;

import com.google.firebase.iid.FirebaseInstanceId;

public class CheckState {

    /**
     * Keys under which CheckControl stores the last run time of each guarded check.
     */
    public static final String UPDATE = "CHECK_UPDATE";
    public static final String REG = "CHECK_REG";
    public static final String CLOCK = "CHECK_CLOCK";
    public static final String ALL = "CHECK_ALL";
    public static final String TETHE = "CHECK_TETHE";
    public static final String SYNC = "CHECK_SYNC";

    private final Context context;
    private final Account account;

    public CheckState(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    public void checkAllUnguarded() {
        checkClock();
        checkForTetheringAbuse();
        checkRegistration();
    }

    public void checkAll() {
        Log.d("Ralvilia", "Checking app state [checkAll]");
        // Each check is guarded on its own, so a skipped clock check does not stop the tethering
        // or registration checks.
        CheckControl.in(this.context).runIfNeeded(new Runnable() {
            @Override
            public void run() {
                checkClock();
            }
        }, CLOCK, CheckControl.INTERVAL_SHORT);
        CheckControl.in(this.context).runIfNeeded(new Runnable() {
            @Override
            public void run() {
                checkForTetheringAbuse();
            }
        }, TETHE, CheckControl.INTERVAL_VERYLONG);
        CheckControl.in(this.context).runIfNeeded(new Runnable() {
            @Override
            public void run() {
                checkRegistration();
            }
        }, REG, CheckControl.INTERVAL_VERYLONG);
    }

    public void checkClock() {
        DateUtils.clearClockCache(this.context);
        DateUtils.syncClock(this.context);
    }

    public void checkForTetheringAbuse() {
        // Treated as off when the flag is absent, because the default passed is false.
        if (!account.isFeatureEnabled("feature.anti_tethering", false)) {
            return;
        }
        if (TetheringManager.isSharingWiFi(context)) {
            // A fixed id, so repeated detections replace a single notification instead of
            // stacking.
            BasicNotificationUtils.showNotification(
                    context, R.drawable.ic_launcher, TetheringManager.NOTIFICATION_ID,
                    TetheringManager.NOTIFICATION_TITLE,
                    TetheringManager.NOTIFICATION_TEXT, true, true);
            // reportUsage receives true when turnTetheringOff returns false.
            TetheringManager.reportUsage(context, !TetheringManager.turnTetheringOff(context));
        }
    }

    public void checkRegistration() {
        if (!account.isFeatureEnabled("feature.update_registration")) {
            return;
        }
        try {
            // The token is read on the calling thread. Only the send runs in the background, and a
            // null token skips it.
            final String token = FirebaseInstanceId.getInstance().getToken();
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (token != null) {
                        RegistrationUtils.sendRegistrationToServer(context, token);
                    }
                    return null;
                }
            };
            task.execute();
        } catch (Exception exception) {
            // Catches exceptions from reading the token or starting the task. Errors inside
            // doInBackground occur on another thread and are not caught here.
            WatchDog.seeIt(exception);
        }
    }
}

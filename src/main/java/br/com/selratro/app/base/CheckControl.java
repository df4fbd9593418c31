/*
 * Throttles named tasks using timestamps kept in shared preferences. runIfNeeded runs a runnable
 * only when its identifier has no stored time or more than the interval has passed, then records
 * the current time. The timestamps persist across launches, and the store is opened with
 * MODE_MULTI_PROCESS.
 */
package br.com.selratro.app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CheckControl {

    /**
     * Intervals in milliseconds: 1 minute, 10 minutes, 1 hour and 24 hours.
     */
    public final static int INTERVAL_VERYSHORT = 60000;
    public final static int INTERVAL_SHORT = 600000;
    public final static int INTERVAL_LONG = 3600000;
    public final static int INTERVAL_VERYLONG = 86400000;

    private final static String CHECK_STORE = "ralvilia-base.CHECK_STORE";

    public static CheckControl in(Context context) {
        return new CheckControl(context);
    }

    private final SharedPreferences prefs;

    public CheckControl(Context context) {
        prefs = context.getSharedPreferences(CHECK_STORE, Context.MODE_MULTI_PROCESS);
    }

    public void runIfNeeded(Runnable runnable, String identifier, int interval) {
        if (isCheckNeeded(identifier, interval)) {
            Log.d("Ralvilia", "[CheckControl] Running guarded check [guard=" + identifier + "]");
            // The timestamp is written only after run returns. If the runnable throws, nothing is
            // stored and the next call tries again.
            runnable.run();
            markAsChecked(identifier);
        } else {
            Log.d("Ralvilia", "[CheckControl] Prevented guarded check to run [guard=" + identifier +"]");
        }
    }

    private boolean isCheckNeeded(String identifier, int interval) {
        if (prefs.contains(identifier)) {
            long lastCheck = prefs.getLong(identifier, 0);
            long elapsed = System.currentTimeMillis() - lastCheck;
            Log.d("Ralvilia", "[CheckControl] isCheckNeeded [guard=" + identifier + ", lastCheck=" + lastCheck + ", elasped=" + elapsed + ", interval=" + interval + "]" );
            // Elapsed time must be strictly greater than the interval. With interval 600000 and
            // elapsed exactly 600000 the check is skipped, and a clock set backwards gives a
            // negative elapsed value, which also skips it.
            return ! (elapsed <= interval);
        }
        return true;
    }

    private void markAsChecked(String identifier) {
        // commit writes synchronously, so the time is stored before runIfNeeded returns.
        prefs.edit().putLong(identifier, System.currentTimeMillis()).commit();
    }

}

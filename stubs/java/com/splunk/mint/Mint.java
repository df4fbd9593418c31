package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for Splunk Mint (crash reports), which is not served here and whose service can't be
 * reached: uncaught exceptions are written to the log before the default handler runs.
 */
public class Mint {

    public static void initAndStartSession(Application application, final String apiKey) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter)
            return;
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(apiKey, previous));
    }

    private static class Reporter implements Thread.UncaughtExceptionHandler {
        private final String apiKey;
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(String apiKey, Thread.UncaughtExceptionHandler previous) {
            this.apiKey = apiKey;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e("Mint", "crash report (" + apiKey + ")", error);
            if (previous != null)
                previous.uncaughtException(thread, error);
        }
    }
}

package br.com.ralvilia.utils;

import android.content.Context;
import android.util.Log;

import com.instacart.library.truetime.TrueTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the API writes them (yyyy-MM-dd'T'HH:mm:ssZ) and the clock of the app: TrueTime when it
 * has been synced, the device clock otherwise.
 */
public class DateUtils {

    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static Date now() {
        try {
            if (TrueTime.isInitialized())
                return TrueTime.now();
        } catch (Exception e) {
            Log.d("Ralvilia", "TrueTime not available", e);
        }
        return new Date();
    }

    public static String toISO8601(Date date) {
        return new SimpleDateFormat(ISO8601, Locale.US).format(date);
    }

    /**
     * Reads a 'Z', +hh:mm or +hhmm zone and optional milliseconds; null when the text is no date.
     */
    public static Date fromISO8601(String value) {
        if (value == null)
            return null;
        String text = value.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2")
                .replaceFirst("\\.\\d+(?=[+-]\\d{4}$)", "");
        try {
            SimpleDateFormat format = new SimpleDateFormat(ISO8601, Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Syncs TrueTime off the main thread; a failure leaves the device clock in use. */
    public static void syncClock(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrueTime.build().withSharedPreferencesCache(context).initialize();
                } catch (Exception e) {
                    Log.w("Ralvilia", "Clock sync failed", e);
                }
            }
        }, "clock-sync").start();
    }

    public static void clearClockCache(Context context) {
        TrueTime.clearCachedInfo(context);
    }
}

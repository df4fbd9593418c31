package br.com.ralvilia.utils;

import android.content.Context;
import android.content.Intent;

import br.com.ralvilia.tracker.Alarms;
import nl.ralmevio.android.gpstracker.logger.GPSLoggerService;

/**
 * Starts and stops the GPS logger (whose locations go out as STREAMBROADCAST) together with the
 * tracker alarm that drives LocationUpdater. Callers check the location permission first.
 */
public class TrackingUtils {

    public static void startGpsLogger(Context context) {
        context.startService(new Intent(context, GPSLoggerService.class));
        Alarms.setupTrackerAlarms(context);
    }

    public static void stopGpsLogger(Context context) {
        context.stopService(new Intent(context, GPSLoggerService.class));
        Alarms.cancelTrackerAlarms(context);
    }

    /** The index (PrecisionMap) is read by the logger each time it is started. */
    public static void setPrecision(Context context, int precisionIndex) {
        GPSLoggerService.preferences(context).edit().putInt(GPSLoggerService.PRECISION, precisionIndex).apply();
    }
}

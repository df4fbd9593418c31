/*
 * Schedules and cancels a repeating wakeup broadcast that requests a location update. Both methods
 * build an identical PendingIntent (same action, request code 0), so the system treats them as the
 * same and cancel removes the alarm that setup registered.
 */
package br.com.ralvilia.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class Alarms {
    public static void cancelTrackerAlarms(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("br.com.ralvilia.api.tracking.REQUEST_LOCATION_UPDATE"), 0);
        manager.cancel(pi);
    }

    public static void setupTrackerAlarms(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("br.com.ralvilia.api.tracking.REQUEST_LOCATION_UPDATE"), 0);
        manager.cancel(pi);
        // The first fire comes about fifteen minutes from now on the boot-relative clock, then
        // roughly every fifteen minutes; the system may batch inexact alarms, and the wakeup type
        // fires even while the device sleeps.
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
    }
}

/*
 * Sends ACTION_BOOT_COMPLETED to the app, then checks through the shadow AlarmManager that a
 * repeating alarm was set every fifteen minutes whose PendingIntent carries
 * REQUEST_LOCATION_UPDATE, and that Alarms.cancelTrackerAlarms removes it.
 */
package br.com.ralvilia.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SetupAlarmsTest {

    @Test
    public void bootArmsTheFifteenMinuteLocationAlarmAndCancelFindsIt() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver before the scheduled alarms are read.
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // peekNextScheduledAlarm gives null when nothing is scheduled, so a missing alarm fails
        // here with a NullPointerException.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals("br.com.ralvilia.api.tracking.REQUEST_LOCATION_UPDATE",
                shadowOf(alarm.operation).getSavedIntent().getAction());

        Alarms.cancelTrackerAlarms(app);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}

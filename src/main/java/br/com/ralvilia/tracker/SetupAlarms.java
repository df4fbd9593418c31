/*
 * Broadcast receiver that reschedules the repeating location-update alarm on any intent it
 * receives.
 */
package br.com.ralvilia.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetupAlarms extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Alarms.setupTrackerAlarms(context);
    }
}

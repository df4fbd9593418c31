/*
 * Static helpers that post or cancel a notification by id through the system NotificationManager.
 * Posting with an id already shown replaces that notification, and cancelling with the same id
 * removes it.
 */
package br.com.selratro.app.base;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

public class BasicNotificationUtils {

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(notificationId);
    }

    /**
     * Builds an auto-cancel notification, which is dismissed when tapped. vibrate adds a pattern
     * of 1000 ms wait then 1000 ms vibration, and flash sets a red light on for 3000 ms and off
     * for 3000 ms.
     */
    public static void showNotification(Context context, int resource, int notificationId, String title, String message, boolean vibrate, boolean flash) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(resource)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        if (vibrate) {
            mBuilder.setVibrate(new long[] {1000, 1000});
        }

        if (flash) {
            mBuilder.setLights(Color.RED, 3000, 3000);
        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }

}

/*
 * Receives Firebase data messages and turns each into a notification, posted on a channel that is
 * created on Android O and later. A message whose account key matches a stored account may get a
 * tap action from ACTION_MAP, vibration, lights and a sync request. Any other message gets a plain
 * notification with id 0. New tokens are passed to RegistrationUtils to register with the server.
 */
package br.com.selratro.app.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.utils.RegistrationUtils;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.selratro.app.R;
import br.com.selratro.app.activities.CheckStateActivity;
import br.com.selratro.app.activities.JobsActivity;
import br.com.selratro.app.custom.CustomAppSyncUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    // Channel
    private static final String CHANNEL_ID = "pxos_channel_app";
    private static final String CHANNEL_NAME = "PxOS channel";

    // Keys for generic push:
    // account=accountName id=notification title=text text=text action=(root|jobs)
    // vibrate=boolean lights=boolean sync=boolean

    interface Action {
        Intent getIntent(Context context, Account account);
    }

    /**
     * Keyed by the message's "action" value; an unknown value leaves the notification without a
     * tap intent.
     */
    public static final Map<String, Action> ACTION_MAP = new HashMap<>();
    static {
       ACTION_MAP.put("root", new Action() {
           @Override
           public Intent getIntent(Context context, Account account) {
               Intent intent = new Intent(context, CheckStateActivity.class);
               intent.putExtra("ACCOUNT", account);
               // Starts CheckStateActivity in a fresh task, clearing whatever the app had open.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
               return intent;
           }
       });
        ACTION_MAP.put("jobs", new Action() {
            @Override
            public Intent getIntent(Context context, Account account) {
                // ROUTE_ID is added only when the account has a current route; otherwise
                // JobsActivity gets just the account.
                Route currentRoute = new RoutesRepository(context).getCurrentRoute(account.getName());
                if (currentRoute != null) {
                    Intent intent = new Intent(context, JobsActivity.class);
                    intent.putExtra("ACCOUNT", account);
                    intent.putExtra("ROUTE_ID", currentRoute.getId());
                    return intent;
                } else {
                    Intent intent = new Intent(context, JobsActivity.class);
                    intent.putExtra("ACCOUNT", account);
                    return intent;
                }
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("Ralvilia", "Firebase: Message received " + ".data: " + remoteMessage.getData());

        // Any failure is reported to WatchDog and logged, so a malformed message does not crash
        // the service.
        try {
            handleGenericMessage(remoteMessage.getData());
        } catch (Exception e) {
            WatchDog.seeIt(e);
            Log.e("Ralvilia", "Erro when handling push notification", e);
        }
    }

    // Sends the new token to the server.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("Ralvilia", "Firebase: New token received");
        RegistrationUtils.sendRegistrationToServer(this, token);
    }

    private void handleGenericMessage(Map<String, String> data) {
        final String accName = data.get("account");
        // A missing "account" key or a name matching no stored account both lead to the
        // account-less branch.
        final Account account = accName != null ? findAccountByName(accName) : null;

        if (account != null) {
            // Used when "id" is missing or not numeric: Integer.parseInt throws and the catch
            // keeps 99. Example: "7" gives 7, "abc" gives 99.
            int notificationId = 99;
            String id = data.get("id");
            try {
                notificationId = Integer.parseInt(id);
            } catch (Exception e) {
                WatchDog.seeIt(e);
            }
            String title = data.get("title");
            String content = data.get("text");
            String action = data.get("action");
            boolean vibrate = isTrue(data, "vibrate");
            boolean led = isTrue(data, "lights");
            boolean sync = isTrue(data, "sync");
            showGenericNotification(R.drawable.ic_launcher, notificationId, title, content, action, account, vibrate, led, sync);
        } else {
            Log.d("Ralvilia", "Firebase: Push received without account... scary.");
            String title = data.get("title");
            String content = data.get("text");
            // Account-less messages all use id 0, so each one replaces the previous one, and they
            // have no action, vibration, lights or sync.
            showGenericNotification(R.drawable.ic_launcher, 0, title, content, null, null, false, false, false);
        }

    }

    private void showGenericNotification(final int icon, final int id, final String title, final String text, final String action,
                                         final Account account, boolean vibrate, boolean led, boolean sync) {

        PendingIntent pendingIntent = null;
        if (account != null && action != null) {
            Action pxosAction = ACTION_MAP.get(action);
            if (pxosAction != null) {
                final Intent in = pxosAction.getIntent(this, account);
                // Request code 0 with FLAG_UPDATE_CURRENT means that an existing pending intent
                // for the same activity is reused, with its extras replaced by this intent's.
                pendingIntent = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }


        NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; older versions ignore the channel id
        // given to the builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notifyMgr.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);

        if (vibrate) {
            // The pattern is a 1000 ms wait followed by 1000 ms of vibration.
            notification.setVibrate(new long[]{1000, 1000});
        }
        if (led) {
            // Red light, 3000 ms on and 3000 ms off.
            notification.setLights(Color.RED, 3000, 3000);
        }

        if (pendingIntent != null) {
            notification.setContentIntent(pendingIntent);
        }

        // Cancelling first removes any notification with the same id, so the new one is posted
        // afresh rather than updated in place.
        notifyMgr.cancel(id);
        notifyMgr.notify(id, notification.build());

        if (sync && account != null) {
            CustomAppSyncUtils syncUtils = new CustomAppSyncUtils(this, account);
            syncUtils.requestSync(1);
        }

    }

    /**
     * Returns the first stored account whose name matches without regard to case, or null when
     * none does.
     */
    private Account findAccountByName(String accName) {
        Account selected = null;
        AccountsRepository repo = new AccountsRepository(CustomFirebaseMessagingService.this);
        for (Account account : repo.getAccounts().get()) {
            if (accName.equalsIgnoreCase(account.getName())) {
                selected = account;
                break;
            }
        }
        return selected;
    }

    /**
     * True only for the value "true" in any case; a missing key or any other value gives false.
     */
    private boolean isTrue(Map<String, String> data, final String key) {
        return data.containsKey(key) && Boolean.TRUE.toString().equalsIgnoreCase(data.get(key));
    }
}

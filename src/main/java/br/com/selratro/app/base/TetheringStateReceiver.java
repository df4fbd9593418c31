package br.com.selratro.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.selratro.app.R;

import java.util.List;

/**
 * Checks hotspot state on each broadcast it receives, but only when the first stored account
 * enables anti-tethering. While sharing is on, it posts a notification under a fixed id, tries to
 * switch sharing off and reports the outcome. When sharing is off, it cancels that same
 * notification, so both branches must keep using NOTIFICATION_ID.
 */
public class TetheringStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isFeatureEnabled(context)) {
            return;
        }

        Log.d("Ralvilia", "Network state changed, checking tethering state.");
        if (TetheringManager.isSharingWiFi(context)) {
            BasicNotificationUtils.showNotification(context,
                R.drawable.ic_launcher,
                TetheringManager.NOTIFICATION_ID,
                TetheringManager.NOTIFICATION_TITLE,
                TetheringManager.NOTIFICATION_TEXT,
                true,
                true);
            // Reports whether sharing is still active after trying to turn it off
            TetheringManager.reportUsage(context, !TetheringManager.turnTetheringOff(context));
        } else {
            BasicNotificationUtils.cancelNotification(context, TetheringManager.NOTIFICATION_ID);
        }
    }

    public boolean isFeatureEnabled(Context context) {
        AccountsRepository accountsRepository = new AccountsRepository(context);
        List<Account> accounts = accountsRepository.getAccounts().get();

        // With no stored accounts the check stays off. Otherwise only the first account's flag
        // counts, with false as its fallback.
        if (accounts.size() > 0) {
            return accounts.get(0).isFeatureEnabled("feature.anti_tethering", false);
        } else {
            return false;
        }
    }
}

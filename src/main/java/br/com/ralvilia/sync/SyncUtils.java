package br.com.ralvilia.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.ralvilia.activities.BaseActivity;
import br.com.ralvilia.activities.BaseIntents;
import br.com.ralvilia.app.Constants;
import br.com.ralvilia.ui.utils.WatchDog;

/**
 * Runs a manual sync off the UI thread and then broadcasts DATA_SYNC, which the screens wait for.
 * It also keeps the Android sync account, so that the sync adapter runs the periodic sync.
 */
public class SyncUtils {

    public static void syncImmediately(Context context, Sync sync, String authority, String accountType) {
        syncImmediately(context, sync, authority, accountType, null);
    }

    public static void syncImmediately(Context context, final Sync sync, String authority, String accountType, final Integer mode) {
        final Context appContext = context.getApplicationContext();
        setupSyncAccount(appContext, authority, accountType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sync.dataSync(mode, true);
                } catch (Exception e) {
                    WatchDog.seeIt(e);
                } finally {
                    appContext.sendBroadcast(new Intent(BaseIntents.DATA_SYNC));
                }
            }
        }, "sync").start();
    }

    /** The one account of the type, created with automatic and periodic sync on first use. */
    private static void setupSyncAccount(Context context, String authority, String accountType) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.getAccountsByType(accountType).length > 0)
            return;
        Account account = new Account(BaseActivity.getApplicationName(context), accountType);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            ContentResolver.addPeriodicSync(account, authority, new Bundle(), Constants.SYNC_PERIOD);
        }
    }
}

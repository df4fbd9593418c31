/*
 * Bridges syncs scheduled by the framework to the app's AppSync: subclasses supply the sync and
 * the signed-in user, and onPerformSync runs a full dataSync only when a user is present.
 */
package br.com.ralvilia.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import br.com.ralvilia.activities.BaseIntents;
import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.sync.AppSync;
import br.com.ralvilia.ui.utils.WatchDog;

/**
 * Runs the app's sync for the framework while a session is authorized, and always broadcasts
 * DATA_SYNC at the end.
 */
public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter {

    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    protected abstract AppSync getAppSync();

    protected abstract ApiUser getApiUser();

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            // With no user nothing is synced, yet the finally block still sends DATA_SYNC so
            // waiting screens are released.
            if (getApiUser() != null) {
                // The framework's syncs are full ones (no mode).
                getAppSync().dataSync(null, extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false));
            }
        } catch (Exception e) {
            WatchDog.seeIt(e);
            // Counting an I/O error marks the run as a soft failure, which lets the framework
            // retry it later.
            syncResult.stats.numIoExceptions++;
        } finally {
            getContext().sendBroadcast(new Intent(BaseIntents.DATA_SYNC));
        }
    }
}

package br.com.ralvilia.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the framework binds to run the app's sync adapter; one adapter for the process.
 */
public abstract class BaseSyncService extends Service {

    private static final Object LOCK = new Object();
    private static BaseSyncAdapter syncAdapter;

    protected abstract BaseSyncAdapter getSyncAdapter();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (syncAdapter == null)
                syncAdapter = getSyncAdapter();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}

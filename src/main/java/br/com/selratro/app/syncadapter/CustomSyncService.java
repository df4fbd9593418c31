/*
 * A sync service that gives the base service a new auto-initializing CustomSyncAdapter bound to
 * the application context.
 */
package br.com.selratro.app.syncadapter;

import br.com.ralvilia.syncadapter.BaseSyncAdapter;
import br.com.ralvilia.syncadapter.BaseSyncService;

public class CustomSyncService extends BaseSyncService {

    @Override
    protected BaseSyncAdapter getSyncAdapter() {
        return new CustomSyncAdapter(this.getApplicationContext(), true);
    }
}

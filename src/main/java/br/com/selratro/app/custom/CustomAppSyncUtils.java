/*
 * Builds a CustomAppSync for one account from the current session and the app metadata, and asks
 * SyncUtils to run it at once. Every getSync or requestSync call builds a new ApiUser and new
 * repositories, so the token is read from the session at that moment.
 */
package br.com.selratro.app.custom;

import android.content.Context;

import br.com.ralvilia.activities.BaseActivity;
import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.UsersRepository;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.sync.Sync;
import br.com.ralvilia.sync.SyncUtils;

public class CustomAppSyncUtils {

    private final Context context;
    private final Account account;

    public CustomAppSyncUtils(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Id, token and role come from the session, the name from the account, and the endpoint from
     * the api_endpoint metadata entry.
     */
    public ApiUser getApiUser() {
        Session session = Session.getSession(context);
        String accountName = account.getName();
        String authToken = session.getToken();
        String endpoint = BaseActivity.getMetadata(context, "api_endpoint");
        return new ApiUser(session.getId(), accountName, authToken, endpoint, session.getRole());
    }

    public Sync getSync() {
        return new CustomAppSync(context, getApiUser(), new JobsRepository(context), new RoutesRepository(context), new UsersRepository(context), new ListItemsRepository(context));
    }

    /**
     * The sync adapter authority and account type are read from the app metadata on every call.
     */
    public void requestSync() {
        SyncUtils.syncImmediately(context,
                getSync(),
                BaseActivity.getMetadata(context, "syncadapter_authority"),
                BaseActivity.getMetadata(context, "syncadapter_account_type"));
    }

    /**
     * Does the same as requestSync() but also hands mode to SyncUtils. CustomAppSync.dataSync
     * fetches lists only when its mode is null or 0.
     */
    public void requestSync(int mode) {
        SyncUtils.syncImmediately(context,
                getSync(),
                BaseActivity.getMetadata(context, "syncadapter_authority"),
                BaseActivity.getMetadata(context, "syncadapter_account_type"), mode);
    }
}

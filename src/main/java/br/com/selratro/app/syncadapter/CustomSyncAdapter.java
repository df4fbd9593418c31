/*
 * Plugs the app's sync logic into the base sync adapter. getAppSync builds a CustomAppSync from
 * the current API user and new repositories for jobs, routes, users and list items. getApiUser
 * reads the stored session and the api_endpoint manifest metadata, and returns null when the
 * session is not authorized.
 */
package br.com.selratro.app.syncadapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.UsersRepository;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.sync.AppSync;
import br.com.ralvilia.syncadapter.BaseSyncAdapter;
import br.com.selratro.app.custom.CustomAppSync;

public class CustomSyncAdapter extends BaseSyncAdapter {
    private final Context context;

    public CustomSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    protected AppSync getAppSync() {
        // Each call creates a fresh sync object and fresh repositories; the API user passed in may
        // be null.
        return new CustomAppSync(context, getApiUser(), new JobsRepository(context), new RoutesRepository(context), new UsersRepository(context), new ListItemsRepository(context));
    }

    @Override
    protected ApiUser getApiUser() {
        // The session is looked up again for each field, and the second ApiUser argument is always
        // null.
        if(Session.getSession(getContext()).isAuthorized())
            return new ApiUser(Session.getSession(getContext()).getId(), null, Session.getSession(getContext()).getToken(), getMetadata(getContext(), "api_endpoint"), Session.getSession(getContext()).getRole());

        return null;
    }

    /**
     * Reads a string from the application's manifest meta-data. It throws RuntimeException when
     * there is no meta-data bundle or the package is not found, and returns null when the key is
     * absent.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null)
                return bundle.getString(name);
            else
                throw new RuntimeException("Metadata not found: " + name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}

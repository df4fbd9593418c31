/*
 * Abstract base for account screens. It builds API and sync objects from the session, the account
 * and metadata lookups, and gives BaseAccountActivity the app's side menu, navigator and drawer
 * id. No getter caches anything. getSync, requestSync and getSideMenu each rebuild the ApiUser
 * from the session state at the moment of the call.
 */
package br.com.selratro.app.base;

import br.com.ralvilia.activities.BaseAccountActivity;
import br.com.ralvilia.activities.Navigator;
import br.com.ralvilia.activities.SideMenu;
import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.UsersRepository;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.sync.Sync;
import br.com.ralvilia.sync.SyncUtils;
import br.com.selratro.app.R;
import br.com.selratro.app.custom.CustomAppSync;

public abstract class AppBaseAccountActivity extends BaseAccountActivity {


    protected CheckState getCheckState() {
        return new CheckState(this, getAccount());
    }

    /**
     * Combines the session's id, token and role with the account name and the "api_endpoint"
     * metadata value. Because it is rebuilt on each call, the token is the one the session holds
     * now.
     */
    public ApiUser getApiUser() {
        Session session = Session.getSession(this);
        String name = getAccount().getName();
        String token = session.getToken();
        String endpoint = getMetadata(this, "api_endpoint");
        return new ApiUser(session.getId(), name, token, endpoint, session.getRole());
    }

    /**
     * Each call creates new repository instances around a fresh ApiUser, so sync objects share no
     * repository state.
     */
    public Sync getSync() {
        return new CustomAppSync(this, getApiUser(), new JobsRepository(this),
                new RoutesRepository(this), new UsersRepository(this), new ListItemsRepository(this));
    }

    /**
     * Starts a sync at once, using the authority and account type read from metadata on every
     * call.
     */
    public void requestSync() {
        SyncUtils.syncImmediately(this, getSync(), getMetadata(this, "syncadapter_authority"),
                getMetadata(this, "syncadapter_account_type"));
    }

    public void requestSync(int mode) {
        // Same as requestSync(), but passes the sync mode on.
        SyncUtils.syncImmediately(this, getSync(), getMetadata(this, "syncadapter_authority"),
                getMetadata(this, "syncadapter_account_type"), mode);
    }

    @Override
    protected SideMenu getSideMenu() {
        // The user id comes from the session through getApiUser.
        return new CustomSideMenu(this, getAccount(), getApiUser().getId(), getNavigator());
    }

    @Override
    protected Navigator getNavigator() {
        return new CustomNavigator(this, getAccount());
    }

    @Override
    protected int getDrawerLayout() {
        return R.id.drawer_layout;
    }
}

/*
 * Fragment-activity counterpart of the account base, with the same ApiUser, CustomAppSync, side
 * menu, navigator and drawer wiring. It adds getView, which returns the window's content root.
 * Each getter builds a new object per call.
 */
package br.com.selratro.app.base;

import android.view.View;

import br.com.ralvilia.activities.BaseFragmentAccountActivity;
import br.com.ralvilia.activities.Navigator;
import br.com.ralvilia.activities.SideMenu;
import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.UsersRepository;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.sync.Sync;
import br.com.selratro.app.R;
import br.com.selratro.app.custom.CustomAppSync;

public abstract class AppBaseFragmentAccountActivity extends BaseFragmentAccountActivity {



    protected CheckState getCheckState() {
        return new CheckState(this, getAccount());
    }


    /**
     * Rebuilt on every call from the current session token, role and id, the account name and the
     * "api_endpoint" metadata value.
     */
    public ApiUser getApiUser() {
        Session session = Session.getSession(this);
        String name = getAccount().getName();
        String token = session.getToken();
        String endpoint = getMetadata(this, "api_endpoint");
        return new ApiUser(session.getId(), name, token, endpoint, session.getRole());
    }

    public Sync getSync() {
        return new CustomAppSync(this, getApiUser(), new JobsRepository(this),
                new RoutesRepository(this), new UsersRepository(this), new ListItemsRepository(this));
    }

    /**
     * Returns the framework container android.R.id.content from the decor view, which is the
     * parent of the layout the activity set.
     */
    public View getView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    protected SideMenu getSideMenu() {
        // The user id is taken from the session through getApiUser.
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

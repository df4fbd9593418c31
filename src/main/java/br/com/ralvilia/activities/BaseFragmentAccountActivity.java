package br.com.ralvilia.activities;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.base.R;
import br.com.ralvilia.formbuilder.GenericArrayAdapter;

/**
 * The layout must contain the drawer, the menu title views, the list and the avatar view. No
 * lookup here is null-checked, so a missing view fails during onPostCreate.
 */
public abstract class BaseFragmentAccountActivity extends BaseFragmentSecureActivity {

    private Account account;
    // member variables for side menu
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private TextView mDrawerMenuTitle;
    private TextView mDrawerMenuSubtitle;
    private MenuOption[] mMenuOptions;

    private SideMenu mSideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must put an Account under BaseIntents.ACCOUNT, because onPostCreate calls
        // getTitle() on it.
        account = (Account) getIntent().getSerializableExtra(BaseIntents.ACCOUNT);
    }


    //region side menu and side menu related methods


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass set its content view in onCreate, so setupDrawer can find
        // the drawer views.
        mSideMenu = getSideMenu();
        mMenuOptions = mSideMenu.getMenuOptions();
        setupDrawer();
        // This assumes setupDrawer created the toggle, so it must run after setupDrawer.
        mDrawerToggle.syncState();
        setDrawerMenuTitle(getAccount().getTitle());
        setDrawerMenuSubtitle(Session.getSession(this).getEmail());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected abstract int getDrawerLayout();

    /**
     * The apps navigator. An interface that holds methods for navigating to and from activities.
     * @return Navigator
     */
    protected abstract Navigator getNavigator();

    /**
     * Return a SideMenu instance. The SideMenu contains list items for the side drawer.
     * @return SideMenu
     */
    protected abstract SideMenu getSideMenu();


    // ListView click listener in side menu
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The position indexes mMenuOptions directly, because the adapter was built from the
            // same array. Only the title is passed on, so options with equal titles cannot be told
            // apart.
            MenuOption option = mMenuOptions[position];
            mSideMenu.handleMenuOption(option.title);
        }
    }


    private void setupDrawer() {

        // Both titles start as the activity title. Opening and closing the drawer swaps the action
        // bar between them.
        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(getDrawerLayout());
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerMenuTitle = (TextView) findViewById(R.id.left_main_menu_title);
        mDrawerMenuSubtitle = (TextView) findViewById(R.id.left_main_menu_subtitle);

        GenericArrayAdapter<MenuOption> mAdapter = new GenericArrayAdapter<MenuOption>(
                getBaseContext(), mMenuOptions, R.layout.drawer_list_item_with_icon) {
            @Override
            public void drawView(View rowview, MenuOption item) {
                ImageView iconView = (ImageView) rowview.findViewById(R.id.icon1);

                if (item.icon != null) {
                    // Context.getDrawable(int) exists only from API 21, so older devices go
                    // through Resources.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconView.setImageDrawable(getDrawable(item.icon) );
                    } else {
                        iconView.setImageDrawable(getResources().getDrawable(item.icon));
                    }
                }
                else {
                    iconView.setVisibility(View.GONE);
                }

                TextView textView = (TextView) rowview.findViewById(R.id.text1);
                textView.setText(item.title);
            }
        };

        AvatarView avatarView = (AvatarView) findViewById(R.id.menu_avatar_view);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View.OnClickListener onClickListener = mSideMenu.getOnClickUser();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });

        mSideMenu.loadAvatarInto(avatarView);

        // find the menu
        mDrawerList = (ListView) findViewById(R.id.left_main_menu_list_view);
        // assign the adapter
        mDrawerList.setAdapter(mAdapter);
        // assign a custom listener to items list view in the menu
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();        // calls onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();        // calls onPrepareOptionsMenu()
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer always starts closed, whatever state the layout declares.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }
    //endregion

    public void setAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    //region search related method

    public void startSearcher() {
        Bundle appData = new Bundle();
        // The account travels in the search app data under ACCOUNT, so the search activity can
        // read it.
        appData.putSerializable(BaseIntents.ACCOUNT, getAccount());
        startSearch(null, false, appData, false);
    }
    //endregion

    public void setDrawerMenuTitle(String st) {
        // The view is assigned in setupDrawer, so calling this before onPostCreate throws.
        mDrawerMenuTitle.setText(st);
    }

    public void setDrawerMenuSubtitle(String st) {
        mDrawerMenuSubtitle.setText(st);
    }
}

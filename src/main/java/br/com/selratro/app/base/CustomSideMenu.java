package br.com.selratro.app.base;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.views.AvatarView;
import agency.tango.android.avatarviewglide.GlideLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.ralvilia.activities.Actions;
import br.com.ralvilia.activities.BaseActivity;
import br.com.ralvilia.activities.MenuOption;
import br.com.ralvilia.activities.Navigator;
import br.com.ralvilia.activities.SideMenu;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.ui.utils.ConfirmDialog;
import br.com.ralvilia.ui.utils.SimpleDialog;
import br.com.selratro.app.R;
import br.com.selratro.app.activities.AvatarActivity;
import br.com.selratro.app.activities.JobsHistoryActivity;
import br.com.selratro.app.activities.MapActivity;
import br.com.selratro.app.activities.ReimbursementsActivity;
import br.com.selratro.app.activities.RouteActivity;

/**
 * Supplies the drawer's entries as label and icon pairs and turns a tapped label back into an
 * action, so both methods must read the same string resources. Most actions start an activity with
 * the held account under the "ACCOUNT" extra. Home goes through the navigator instead, and logout
 * first asks for confirmation, then clears the session and opens sign-in in a fresh task. The user
 * header gets a click listener that opens the avatar screen, and loadAvatarInto fills the header's
 * avatar with a Glide-loaded image over a placeholder built from the session email.
 */
public class CustomSideMenu implements SideMenu {
    private final Context context;
    private final Account account;
    private final Integer userId;
    private final Navigator navigator;

    public CustomSideMenu(Context context, Account account, Integer userId, Navigator navigator) {
        this.context = context;
        this.account = account;
        this.userId = userId;
        this.navigator = navigator;
    }

    @Override
    public MenuOption[] getMenuOptions() {
      // Each label here is the key handleMenuOption matches on, so a string changed here without
      // the same change there leaves that entry doing nothing when tapped.
      return new MenuOption[] {
          new MenuOption(context.getString(R.string.drawer_home), R.drawable.side_menu_home),
          new MenuOption(context.getString(R.string.drawer_route), R.drawable.side_menu_time_records),
          new MenuOption(context.getString(R.string.drawer_history), R.drawable.side_menu_history),
          new MenuOption(context.getString(R.string.drawer_map), R.drawable.side_menu_map),
          new MenuOption(context.getString(R.string.drawer_reimbursements), R.drawable.side_menu_reimbursement),
          new MenuOption(context.getString(R.string.drawer_logout), R.drawable.side_menu_log_out)
      };
    }

    @Override
    public void handleMenuOption(String label) {
        // Labels are compared by exact equality with the localized resource strings, so matching
        // follows the current locale. A label that fits no branch is ignored. The label must not
        // be null, since equals is called on it.
        if (label.equals(context.getString(R.string.drawer_home))) {
            goHome();
        } else
        if (label.equals(context.getString(R.string.drawer_route))) {
            goRoute();
        } else
        if (label.equals(context.getString(R.string.drawer_history))) {
            goHistory();
        } else
        if (label.equals(context.getString(R.string.drawer_ticket))) {
            goCreateTicket();
        } else
        if (label.equals(context.getString(R.string.drawer_map))) {
            goMap();
        } else
        if (label.equals(context.getString(R.string.drawer_reimbursements))) {
          goReimbursements();
        } else
        if (label.equals(context.getString(R.string.drawer_logout))) {
            // Logout does not run directly: goLogout runs only after the user confirms this
            // dialog.
            new ConfirmDialog(context, context.getString(R.string.ask_quit_app)).
                whenPositive(new ConfirmDialog.ConfirmAction() {
                @Override
                public void doThat() {
                    goLogout();
                }
            }).show();
        }
    }

    private void goCreateTicket() {
    }

    private void goRoute() {
      Intent intent = new Intent(context, RouteActivity.class);
      intent.putExtra("ACCOUNT", account);
      context.startActivity(intent);
    }

    @Override
    public View.OnClickListener getOnClickUser() {
        // A new listener is made on each call, and it opens the avatar screen with the same
        // account this menu was built with.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(context, AvatarActivity.class);
              intent.putExtra("ACCOUNT", account);
              context.startActivity(intent);
            }
        };
    }

  @Override
  public void loadAvatarInto(AvatarView avatarView) {
    AvatarUtils avatar = new AvatarUtils(userId);
    String userEmail = Session.getSession(context).getEmail();

    // The session email seeds the placeholder, while the image source comes from AvatarUtils built
    // with this menu's user id.
    AvatarPlaceholder placeholder = new AvatarPlaceholder(userEmail, 30);
    GlideLoader imageLoader = new GlideLoader();
    imageLoader.loadImage(avatarView, placeholder, avatar.getCurrent());
  }

  private void goReimbursements() {
    Intent intent = new Intent(context, ReimbursementsActivity.class);
    intent.putExtra("ACCOUNT", account);
    context.startActivity(intent);
  }

  public void goLogout(){
        // The session is cleared before sign-in starts, so the new screen finds no stored login.
        // NEW_TASK together with CLEAR_TASK drops the current task's activities, so Back cannot
        // return to the logged-in screens.
        Session.getSession(context).clear();
        Intent intent = Actions.appIntent(Actions.SIGN_IN, BaseActivity.getApplicationName(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    
    public void goChangeAccount(){
        Intent intent = Actions.appIntent(Actions.ACCOUNT_LISTING, BaseActivity.getApplicationName(context));
        context.startActivity(intent);
    }
    
    public void goHome(){
        navigator.home();
    }
    
    public void goMap(){
      // Without location permission the map does not open and a dialog explains why. That dialog
      // casts the context to Activity, so this branch needs the menu to be built with an Activity
      // context.
      if(CheckPermissionUtils.hasLocationPermission(context)) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("ACCOUNT", account);
        context.startActivity(intent);
      } else {
        new SimpleDialog((Activity) context, context.getString(R.string.ops), context.getString(R.string.check_location_permissions)).show();
      }
    }
    
    private void goHistory(){
      Intent i = new Intent(context, JobsHistoryActivity.class);
      i.putExtra("ACCOUNT", account);
      context.startActivity(i);
    }

}

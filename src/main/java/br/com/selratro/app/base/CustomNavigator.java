/*
 * Navigator used by the base activities' side menus. logout clears the session and opens this
 * app's sign-in action, and home opens JobsActivity for the account. Both use NEW_TASK plus
 * CLEAR_TASK, so the back stack is replaced and Back does not return to earlier screens. NEW_TASK
 * also lets a non-activity context start them.
 */
package br.com.selratro.app.base;

import android.content.Context;
import android.content.Intent;

import br.com.ralvilia.activities.Actions;
import br.com.ralvilia.activities.BaseActivity;
import br.com.ralvilia.activities.Navigator;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.app.Session;
import br.com.selratro.app.activities.JobsActivity;

public class CustomNavigator implements Navigator {

    private final Context context;
    private final Account account;

    public CustomNavigator(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    @Override
    public void logout() {
        // The session is cleared before sign-in opens, so the next screen finds no token.
        Session.getSession(context).clear();
        Intent intent = Actions.appIntent(Actions.SIGN_IN, BaseActivity.getApplicationName(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void home() {
        Intent intent = new Intent(context, JobsActivity.class);
        intent.putExtra("ACCOUNT", account);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}

/*
 * Holds an Android context and an API user, both fixed at construction; the static factory only
 * calls the constructor.
 */
package br.com.selratro.app.custom;

import android.content.Context;

import br.com.ralvilia.api.ApiUser;

public class CurrentUser {

    private final Context context;
    private final ApiUser user;

    public static CurrentUser from(Context context, ApiUser user) {
        return new CurrentUser(context, user);
    }

    public CurrentUser(Context context, ApiUser user) {
        this.context = context;
        this.user = user;
    }


}

/*
 * Holds intent action names and builds intents whose action joins a package and an action name.
 */
package br.com.ralvilia.activities;

import android.content.Intent;

public class Actions {

    public static final String HOME = "br.com.ralvilia.intent.action.HOME";
    public static final String ACCOUNT_LISTING = "br.com.ralvilia.intent.action.ACCOUNT_LISTING";
    public static final String JOB_LISTING = "br.com.ralvilia.intent.action.JOB_LISTING";
    public static final String SIGN_IN = "br.com.ralvilia.intent.action.SIGN_IN";

    /**
     * Joins with a dot: pack "br.com.ralvilia" and action "HOME" give "br.com.ralvilia.HOME".
     */
    public static Intent appIntent(String pack, String action) {
        Intent intent = new Intent();
        intent.setAction(pack + "." + action);
        return intent;
    }

}

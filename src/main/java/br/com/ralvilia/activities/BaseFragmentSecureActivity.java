package br.com.ralvilia.activities;

import android.os.Bundle;

import br.com.ralvilia.app.Session;

public abstract class BaseFragmentSecureActivity extends BaseFragmentActivity {

    // this overrides onCreate() - use it for account activities

    // session ref - include in secure activities
    private Session mSession = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // kill this activity if the user is not logged in - this is a security catch all in case
        // the user figures out a way to get to a screen that is secured but is not making the
        // standard check
        if (!Session.getSession(this).isAuthorized()) {
            // finish() does not stop the onCreate of a subclass. The subclass code after super
            // still runs, with getSession() returning null.
            finish();
        }
        else {
            mSession = Session.getSession(this);
        }
    }

    /**
     * Null when the user was not authorized at creation.
     */
    protected final Session getSession() {
        return mSession;
    }
}

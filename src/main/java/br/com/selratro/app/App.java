/*
 * Application class that enables MultiDex right after the base context is attached, then calls
 * DateUtils.syncClock with that context.
 */
package br.com.selratro.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import br.com.ralvilia.app.TrackableApp;
import br.com.ralvilia.utils.DateUtils;

public class App extends TrackableApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        DateUtils.syncClock(base);
    }
}

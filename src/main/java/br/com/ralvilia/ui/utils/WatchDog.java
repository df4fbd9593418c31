package br.com.ralvilia.ui.utils;

import android.util.Log;

/**
 * Reports exceptions that the code catches and goes on from, on any thread.
 */
public class WatchDog {

    public static void seeIt(Throwable e) {
        Log.e("Ralvilia", "WatchDog saw: " + e, e);
    }
}

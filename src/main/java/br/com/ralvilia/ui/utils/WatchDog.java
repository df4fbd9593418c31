package br.com.ralvilia.ui.utils;

import android.util.Log;

/**
 * Reports exceptions that the code catches and goes on from. Never throws, so it is safe inside
 * any catch block, on any thread.
 */
public class WatchDog {

    public static void seeIt(Throwable e) {
        try {
            Log.e("Ralvilia", "WatchDog saw: " + e, e);
        } catch (Throwable ignored) {
            // Reporting must never break the caller.
        }
    }
}

/*
 * Reports whether the device has an active network that is connected or connecting.
 */
package br.com.ralvilia.ui.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityUtils {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is unavailable, the method reports online.
        if (cm == null)
            return true;

        return !(cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }
}

package br.com.ralvilia.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Reads device identifiers for the registration.
 */
public class DeviceInfoUtils {

    /**
     * The phone's IMEI, or null when there is none or the system refuses it (for example without
     * READ_PHONE_STATE).
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony.getImei() : telephony.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}

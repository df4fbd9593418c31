package br.com.ralvilia.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Reads device identifiers for the registration.
 */
public class DeviceInfoUtils {

    /**
     * The phone's IMEI, or null when there is no phone, no READ_PHONE_STATE permission or the
     * system refuses it.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        try {
            return Build.VERSION.SDK_INT >= 26 ? telephony.getImei() : telephony.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}

/*
 * Registers this device with the backend through DeviceService. It sends the ANDROID_ID, several
 * Build fields, the IMEI, the app name and the version name. One overload registers without a
 * token and the other adds a caller-supplied token. The endpoint and app name come from manifest
 * metadata via getMetadata.
 */
package br.com.ralvilia.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import br.com.ralvilia.api.services.DeviceService;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.ralvilia.utils.DeviceInfoUtils;

import retrofit.RestAdapter;

public class RegistrationUtils {

    public static void sendRegistrationToServer(Context ctx) {

        // The adapter is built outside the try, so a missing metadata bundle throws out of this
        // method instead of reaching WatchDog.
        RestAdapter rest = ApiRestAdapter.get(ctx, getMetadata(ctx, "api_endpoint"));

        DeviceService service = rest.create(DeviceService.class);

        String uuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appName = getMetadata(ctx, "app_name");

        // Covers the version lookup, the IMEI read and the service call; any exception there is
        // passed to WatchDog and not rethrown.
        try {

            String appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

            service.registerNoToken(uuid,
                    Build.DEVICE,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    Build.BRAND,
                    Build.MANUFACTURER,
                    DeviceInfoUtils.getIMEI(ctx),
                    appName,
                    appVersion);

        } catch (Exception e) {
            WatchDog.seeIt(e);
        }
    }

    /**
     * Same steps as the no-token overload, but calls register and passes the token between the app
     * name and the version.
     */
    public static void sendRegistrationToServer(Context ctx, String token) {

        RestAdapter rest = ApiRestAdapter.get(ctx, getMetadata(ctx, "api_endpoint"));

        DeviceService service = rest.create(DeviceService.class);

        String uuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appName = getMetadata(ctx, "app_name");

        try {

            String appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

            service.register(uuid,
                    Build.DEVICE,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    Build.BRAND,
                    Build.MANUFACTURER,
                    DeviceInfoUtils.getIMEI(ctx),
                    appName,
                    token,
                    appVersion);

        } catch (Exception e) {
            WatchDog.seeIt(e);
        }
    }

    public static String getMetadata(Context ctx, String key) {

        try {

            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            // A missing bundle throws, while a bundle without the key returns null.
            if (ai.metaData == null) throw new RuntimeException("Metadata not found: " + key);

            return ai.metaData.getString(key);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}

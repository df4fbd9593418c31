package br.com.ralvilia.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Constants to load metadata from AndroidManifest
 */
public class Metadatas {
    /**
     * These are manifest meta-data key names, passed to get() below.
     */
    public static final String APP_NAME = "app_name";
    public static final String API_ENDPOINT = "api_endpoint";
    public static final String SENDER_ID = "gcm_sender_id";
    public static final String SYNC_ADAPTER_ACCOUNT_TYPE = "syncadapter_account_type";
    public static final String SYNC_ADAPTER_AUTHORITY = "syncadapter_authority";

    /**
     * A utility method for getting meta-data by name
     *
     * @param context the application context
     * @param name    the meta-data name
     * @return the meta-data
     */
    public static String get(Context context, String name) {
        // this reads the meta-data from the manifest
        try {
            ApplicationInfo ai = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Throws when the manifest has no meta-data at all. A missing single key returns null,
            // so callers must handle null.
            if (ai.metaData == null)
                throw new RuntimeException("Metadata not found: " + name);
            return ai.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}

package br.com.ralvilia.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Reads the manifest meta-data entry "app_name", or returns null if that key is absent.
     */
    public static String getApplicationName(Context context) {
        return getMetadata(context, "app_name");
    }
    /**
     * A utility method for getting meta-data by name
     * @param context the application context
     * @param name the meta-data name
     * @return the meta-data
     */
    public static String getMetadata(Context context, String name) {
        // this reads the meta-data from the manifest
        try {
            ApplicationInfo ai = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Throws when the manifest has no meta-data at all. A single missing key returns null
            // instead.
            if (ai.metaData == null)
                throw new RuntimeException("Metadata not found: " + name);
            return ai.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}

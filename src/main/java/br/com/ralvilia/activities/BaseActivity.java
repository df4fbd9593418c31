package br.com.ralvilia.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.splunk.mint.Mint;

/**
 * Starts the Mint session for every activity when the manifest supplies a mint_code.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // common app base activity - put some app specific common functionality here

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mint_code entry is optional. Without it, or without any meta-data, no session is
        // started.
        String code = null;
        try {
            code = getMetadata(this, "mint_code");
        } catch (RuntimeException e) {
            // no meta-data at all
        }
        if (code != null) {
            // Failures are logged rather than rethrown so the activity still opens.
            try {
                Mint.initAndStartSession(getApplication(), code);
            } catch (Exception e) {
                Log.e("Ralvilia", "Mint error", e);
            }
        }
    }

    /**
     * A utility method for getting application name
     * @param context the application context
     * @return the application name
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

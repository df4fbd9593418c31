/*
 * Groups the app's dangerous permissions into location and storage pairs. The has-checks report
 * whether every permission of a group is granted, using missing() to collect the ungranted ones,
 * and explainAndRequestIfNeeded requests all missing permissions of both groups in one call, with
 * a single rationale dialog in front when any of them needs it.
 */
package br.com.selratro.app.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import br.com.selratro.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the permissions the app needs: location (tracking, map, events) and
 * storage (pictures, avatar). Results come back to the activity's onRequestPermissionsResult
 * under REQUEST_CODE.
 */
public class CheckPermissionUtils {

    /**
     * Activities compare against this code in onRequestPermissionsResult to tell these results
     * from other requests.
     */
    public static final int REQUEST_CODE = 5011;

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasLocationPermission(Context context) {
        // Both of the pair must be granted: with only coarse location granted this returns false.
        return missing(context, LOCATION).isEmpty();
    }

    public static boolean hasStoragePermission(Context context) {
        return missing(context, STORAGE).isEmpty();
    }

    public static boolean hasAllPermissions(Context context) {
        return hasLocationPermission(context) && hasStoragePermission(context);
    }

    /**
     * Does nothing when all are granted. Otherwise asks for the missing ones, first explaining why
     * in a dialog when the system says the user already refused them once.
     */
    public static void explainAndRequestIfNeeded(final Activity activity) {
        List<String> missing = missing(activity, LOCATION);
        // missing() returns a new list on each call, so adding the storage ones to it is allowed.
        missing.addAll(missing(activity, STORAGE));
        if (missing.isEmpty()) {
            return;
        }
        final String[] permissions = missing.toArray(new String[0]);
        boolean explain = false;
        for (String permission : permissions) {
            // ORed over all missing permissions: one needing a rationale is enough for the dialog,
            // which then covers all of them.
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!explain) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            return;
        }
        // The dialog is not cancelable, so it closes only through OK, which makes the request.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permissions_title)
                .setMessage(R.string.permissions_explanation)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                    }
                })
                .show();
    }

    /**
     * Lists, in array order, each permission that is not granted; empty when all are.
     */
    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}

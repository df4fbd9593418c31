package br.com.ralvilia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with a title and a single OK button that closes it.
 */
public class SimpleDialog {

    private final AlertDialog alert;

    public SimpleDialog(Activity activity, String title, String message) {
        alert = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        alert.show();
    }
}

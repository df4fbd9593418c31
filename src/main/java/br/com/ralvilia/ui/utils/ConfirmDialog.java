/*
 * Yes/no confirmation dialog that is built and created in the constructor; callers attach actions
 * afterwards through chained setters and then call show(). The click handlers read the action
 * fields at click time, so actions set after construction still take effect. setCancelable(false)
 * stops back press from closing the dialog, so it ends only through a button. A missing action
 * means that button just closes the dialog.
 */
package br.com.ralvilia.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.ralvilia.base.R;

public class ConfirmDialog {
    AlertDialog.Builder builder;
    AlertDialog alert;

    ConfirmAction positiveAction = null;
    ConfirmAction negativeAction = null;

    /**
     * Takes the title from a shared string resource and otherwise builds the same dialog as the
     * three-argument constructor.
     */
    public ConfirmDialog(Context context, String message) {
        this(context, context.getString(R.string.confirm_dialog_title), message);
    }

    public ConfirmDialog(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (positiveAction != null)
                            positiveAction.doThat();
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    // The caller's action runs before the dialog is cancelled.
                    public void onClick(DialogInterface dialog, int id) {
                        if (negativeAction != null)
                            negativeAction.doThat();
                        dialog.cancel();
                    }
                });
        alert = builder.create();
    }

    /**
     * Builds the same dialog as the three-argument constructor, but uses caller-supplied button
     * labels instead of the yes/no resources.
     */
    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (positiveAction != null)
                            positiveAction.doThat();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (negativeAction != null)
                            negativeAction.doThat();
                        dialog.cancel();
                    }
                });
        alert = builder.create();
    }

    /**
     * Replaces any earlier positive action; passing null makes the positive button only close the
     * dialog. Returns this for chaining.
     */
    public ConfirmDialog whenPositive(ConfirmAction action) {
        positiveAction = action;
        return this;
    }

    public ConfirmDialog whenNegative(ConfirmAction action) {
        negativeAction = action;
        return this;
    }

    public void show() {
        alert.show();
    }

    /**
     * Callback invoked from a dialog button's click handler, on the UI thread.
     */
    public interface ConfirmAction {
        void doThat();
    }
}

/*
 * Shows a caller's Form inside an inflated container and hands that form back on confirm. Setup
 * happens in three steps: setters first, then prepareView() creates the dialog from the current
 * labels, listener and show listener, then show(). getView exposes the inflated container and
 * returns null until prepareView runs.
 */
package br.com.ralvilia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.ralvilia.base.R;
import br.com.ralvilia.formbuilder.Form;

public class FormDialog {
    private final Activity activity;
    private final String title;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LinearLayout view;

    private OnConfirmListener listener;
    private DialogInterface.OnShowListener onShowListener;
    private Integer value = null;
    private String positiveText;
    private String negativeText;

    private Form form;

    public FormDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public FormDialog setValue(int value) {
        this.value = value;
        return this;
    }

    /**
     * The listener is read at click time. It may be set after prepareView but must be non-null
     * before the positive button is pressed.
     */
    public FormDialog setOnConfirmListener(FormDialog.OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public FormDialog setForm(Form form) {
        this.form = form;
        return this;
    }

    public LinearLayout getView() {
        return view;
    }

    /**
     * Copied into the builder by prepareView, so a change made after that call does not reach the
     * created dialog.
     */
    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }


    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }


    /**
     * Call this after setOnShowListener and the text setters, because their values are copied in
     * here, and before show(), which uses the dialog created here.
     */
    public FormDialog prepareView() {
        this.builder = new AlertDialog.Builder(activity);
        this.builder.setTitle(title);

        this.view = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.form_dialog, null);
        this.builder.setView(this.view);

        this.builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onConfirm(form, dialog);
            }
        });

        if (negativeText != null) {
            this.builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        this.dialog = this.builder.create();
        // Back press still cancels the dialog, since the builder stays cancelable.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnShowListener(this.onShowListener);

        return this;
    }


    public FormDialog setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    public void show() {
        this.dialog.show(); // First display the dialog, then obtain the Positive
        // Button from the alert dialog.
        Button positiveBtn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE); // -1 Positive
        // Replacing the button's click handler stops the automatic dismiss on confirm. The
        // listener then decides whether to close the dialog.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(form, dialog);
            }
        });
    }


    /**
     * Receives the same object passed to setForm, which is null if setForm was never called.
     */
    public interface OnConfirmListener {
        void onConfirm(Form form, DialogInterface dialog);
    }
}

/*
 * Asks for one text value through an edit text made by EditTextBuilder, with an optional
 * validator, preset text and confirm callback. The constructor creates the builder and inflates
 * the container. The setters configure it, and show() builds the field, wires the buttons, then
 * creates and displays the dialog. The positive button's own click handler is replaced after show,
 * so the dialog never closes on confirm by itself: an invalid value keeps it open, and the
 * listener must dismiss it when it is done with a valid one.
 */
package br.com.ralvilia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.ralvilia.base.R;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.formbuilder.EditTextBuilder;
import br.com.ralvilia.formbuilder.NoopBinderWire;

public class EditTextDialog {
    private final Activity activity;
    private final String title;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LinearLayout view;

    private OnConfirmListener listener;
    private String value = null;
    private String positiveText;
    private String negativeText;

    private EditTextBuilder editTextBuilder;

    public EditTextDialog(Activity activity, String title, int layoutId) {
        this.activity = activity;
        this.title = title;
        this.editTextBuilder = new EditTextBuilder(activity, new NoopBinderWire(), layoutId);
        prepareView();
    }

    public EditTextDialog setValidator(Binder.Validator validator) {
        editTextBuilder.setValidator(validator);
        return this;
    }

    public EditTextDialog setValue(String value) {
        this.value = value;
        return this;
    }

    public EditTextDialog asNumeric() {
        this.editTextBuilder.asNumeric();
        return this;
    }

    public EditTextDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public EditTextDialog setAsRequired() {
        // Hands Binder's non-empty validator to the same builder setter that setValidator uses.
        this.editTextBuilder.setValidator(new Binder.NotEmptyValidator(this.activity));
        return this;
    }

    /**
     * Read only when show() wires the buttons, so it must be set before show().
     */
    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * If this stays null, show() adds no negative button.
     */
    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    /**
     * Returns the field's current text, not the string given to setValue.
     */
    public String getValue() {
        return editTextBuilder.getEditText().getText().toString();
    }

    public void prepareView() {
        this.builder = new AlertDialog.Builder(activity);
        this.builder.setTitle(title);

        this.view = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.multiple_options_dialog, null);
        this.builder.setView(this.view);

    }

    public void show() {
        final View editTextView = editTextBuilder.build();

        // The preset text is applied only if setValue was called; otherwise the field keeps the
        // builder's initial text.
        if (value != null)
            this.editTextBuilder.setText(value);

        this.view.addView(editTextView);

        this.builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (editTextBuilder.isValid())
                    listener.onConfirm(getValue(), dialog);
            }
        });

        // Without a negative label there is no cancel button. Touching outside is disabled below,
        // so only back press or a valid confirmation closes the dialog.
        if (negativeText != null) {
            this.builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        this.dialog = this.builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        this.dialog.show(); // First display the dialog, then obtain the Positive
        // Button from the alert dialog.
        this.dialog.setCanceledOnTouchOutside(false);
        Button positiveBtn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE); // -1 Positive
        // Replaces the default handler so the dialog stays open while the input is invalid
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid value is ignored and the dialog stays open. The listener is called
                // without a null check, so it must be set before the user confirms.
                if (editTextBuilder.isValid())
                    listener.onConfirm(getValue(), dialog);
            }
        });


    }

    /**
     * Receives the dialog so the listener can dismiss it after handling the value.
     */
    public interface OnConfirmListener {
        void onConfirm(String value, DialogInterface dialog);
    }
}

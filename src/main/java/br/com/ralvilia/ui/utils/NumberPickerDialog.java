/*
 * Asks for an integer through a NumberPicker made by NumberPickerBuilder, with the range,
 * validator and preset value configured before show(). show() builds the picker, applies the
 * preset, adds the buttons, then creates and displays a dialog that neither back press nor an
 * outside touch can cancel. On confirm, the listener gets the picker's current value and the
 * dialog, and the default button behavior then closes the dialog.
 */
package br.com.ralvilia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import br.com.ralvilia.base.R;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.formbuilder.NumberPickerBuilder;

public class NumberPickerDialog {
    private final Activity activity;
    private final String title;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LinearLayout view;

    private OnConfirmListener listener;
    private Integer value = null;
    private String positiveText;
    private String negativeText;

    private final NumberPickerBuilder numberPickerBuilder;
    private NumberPicker numberPickerView;

    public NumberPickerDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        this.numberPickerBuilder = new NumberPickerBuilder(activity, null);
        prepareView();
    }

    public NumberPickerDialog setMinValue(int minValue) {
        this.numberPickerBuilder.setMinValue(minValue);
        return this;
    }

    public NumberPickerDialog setMaxValue(int maxValue) {
        this.numberPickerBuilder.setMaxValue(maxValue);
        return this;
    }

    public NumberPickerDialog setValidator(Binder.Validator validator) {
        this.numberPickerBuilder.setValidator(validator);
        return this;
    }

    /**
     * Kept until show(), where it is set on the built picker after the builder has applied the
     * range from setMinValue and setMaxValue.
     */
    public NumberPickerDialog setValue(int value) {
        this.value = value;
        return this;
    }

    public NumberPickerDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }


    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    /**
     * Reads the built picker, so it works only after show(); before that numberPickerView is null.
     */
    public Integer getValue() {
        return this.numberPickerView.getValue();
    }


    public void prepareView() {
        this.builder = new AlertDialog.Builder(activity);
        this.builder.setTitle(title);

        this.view = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.multiple_options_dialog, null);
        this.builder.setView(this.view);

    }

    public void show() {
        this.numberPickerView = this.numberPickerBuilder.build();
        // Without a preset, the picker keeps the builder's initial value.
        if (value != null)
            numberPickerView.setValue(value);
        this.view.addView(this.numberPickerView);
        // With back press and outside touch disabled, a dialog without a negative label closes
        // only through the positive button.
        this.builder.setCancelable(false);
        // The listener is called without a null check, so it must be set before confirming. The
        // dialog is dismissed after onConfirm returns.
        this.builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onConfirm(getValue(), dialog);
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
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        this.dialog.show();
    }

    /**
     * Takes an int, so the Integer from getValue is unboxed.
     */
    public interface OnConfirmListener {
        void onConfirm(int value, DialogInterface dialog);
    }
}

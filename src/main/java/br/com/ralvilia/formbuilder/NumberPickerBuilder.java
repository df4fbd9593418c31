package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.widget.NumberPicker;

import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;

/**
 * Builds an android NumberPicker with its range set. The wire is not used: the picked value is
 * read from the view.
 */
public class NumberPickerBuilder {

    private final NumberPicker picker;

    public NumberPickerBuilder(Context context, BinderWire wire) {
        this.picker = new NumberPicker(context);
    }

    public NumberPickerBuilder setMinValue(int minValue) {
        picker.setMinValue(minValue);
        return this;
    }

    public NumberPickerBuilder setMaxValue(int maxValue) {
        picker.setMaxValue(maxValue);
        return this;
    }

    /**
     * Nothing validates the picked value, so the validator is not kept.
     */
    public NumberPickerBuilder setValidator(Binder.Validator validator) {
        return this;
    }

    public NumberPicker build() {
        return picker;
    }
}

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
    private Binder.Validator validator;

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

    public NumberPickerBuilder setValidator(Binder.Validator validator) {
        this.validator = validator;
        return this;
    }

    public boolean isValid() {
        return validator == null || validator.validate(String.valueOf(picker.getValue())) == null;
    }

    public NumberPicker build() {
        return picker;
    }
}

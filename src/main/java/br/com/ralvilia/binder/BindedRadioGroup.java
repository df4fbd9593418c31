/*
 * Binds a RadioGroup to one property: the text of the checked RadioButton is written to the
 * receiver, or null when the selection clears. Validation understands only NotEmptyValidator.
 * Errors go to the label TextView when one is set, otherwise onto each RadioButton.
 * setInitialValue does nothing, so the property starts as the null written by bind.
 */
package br.com.ralvilia.binder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class BindedRadioGroup extends Binded {

    private final RadioGroup radioGroup;
    private final String property;
    private final BinderWire receiver;
    private final Binder.Validator validator;

    /**
     * Optional target for error messages; when it is a TextView, setError and clearError use it
     * instead of the buttons.
     */
    private View labelView = null;

    public BindedRadioGroup(RadioGroup radioGroup, String property, BinderWire receiver, Binder.Validator validator) {

        this.radioGroup = radioGroup;
        this.property = property;
        this.receiver = receiver;
        this.validator = validator;
        bind();

    }

    @Override
    public void setInitialValue(String value) {

    }

    @Override
    public void setLabelView(View labelView) {
        this.labelView = labelView;
    }

    /**
     * With no validator the group is valid. A NotEmptyValidator counts as valid when any
     * RadioButton child is checked; with another validator type the group always reports invalid.
     */
    @Override
    public boolean isValid() {
        boolean isValid = validator == null;

        if (validator != null && validator instanceof br.com.ralvilia.binder.Binder.NotEmptyValidator) {
            // For example, with three buttons and none checked, isValid stays false and setError
            // runs.
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View child = radioGroup.getChildAt(i);
                if (child instanceof RadioButton && ((RadioButton) child).isChecked()) isValid = true;
            }
        } else if (validator != null) {
            isValid = false;
        }

        // The error display follows every check, so a group that becomes valid also loses any
        // earlier error.
        if (!isValid) {
            setError();
        } else {
            clearError();
        }

        return isValid;
    }

    private void clearError() {
        if (labelView != null && labelView instanceof TextView) {
            ((TextView) labelView).setError(null);
        } else {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View child = radioGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setError(null);
                }
            }
        }
    }

    /**
     * The message comes from calling the validator with null, which for NotEmptyValidator yields
     * its empty-input error; this is reached only with a validator present, since a null validator
     * makes the group valid.
     */
    private void setError() {
        if (labelView != null && labelView instanceof TextView) {
            ((TextView) labelView).setError(validator.validate(null).getMessage());
        } else {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View child = radioGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setError(validator.validate(null).getMessage());
                }
            }
        }
    }

    private void bind() {
        // The property starts as null whatever is checked at bind time.
        receiver.change(property, (String) null);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // RadioGroup reports -1 when the check is cleared; a positive id resolves to the
                // child button, whose label text becomes the value.
                if (checkedId > 0) {
                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                    receiver.change(property, radioButton.getText().toString());
                    // A new selection clears any error straight away without rerunning the
                    // validator.
                    clearError();
                } else {
                    receiver.change(property, (String) null);
                }

            }
        });
    }
}

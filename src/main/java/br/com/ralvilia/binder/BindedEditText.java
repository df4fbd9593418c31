/*
 * Keeps an EditText in sync with one property of a BinderWire receiver. The constructor pushes the
 * current text to the receiver, then installs a text watcher and a focus listener. Edits reach the
 * receiver only while isValid passes. Leaving the field reruns validation so its error message is
 * shown.
 */
package br.com.ralvilia.binder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class BindedEditText extends Binded {

    private final EditText editText;
    private final String property;
    private final BinderWire receiver;
    private final Binder.Validator validator;

    public BindedEditText(EditText editText, String property, BinderWire receiver, Binder.Validator validator) {
        this.property = property;
        this.receiver = receiver;
        this.editText = editText;
        this.validator = validator;
        bind();
    }

    private void bind() {
        String text = editText.getText().toString();
        // Seeds the receiver with the current text without validating, so the property holds a
        // value even if that text fails the validator.
        receiver.change(property, text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String text = charSequence.toString();
                // isValid rechecks the field's current text and shows any error; a failing edit is
                // not forwarded, so the receiver keeps the last passing text.
                if (isValid()) receiver.change(property, text);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The result is discarded; the call is made so the field's error display updates
                // when focus leaves.
                if (!hasFocus) isValid();
            }
        });
    }

    /**
     * With a validator, a non-null ValidationError puts its message on the field and returns
     * false; without one, any existing error is cleared and true is returned.
     */
    @Override
    public boolean isValid() {
        String text = editText.getText().toString();
        if (validator != null) {
            Binder.ValidationError validationError = validator.validate(text);
            if (validationError != null) editText.setError(validationError.getMessage());
            return validationError == null;
        } else {
            editText.setError(null);
            return true;
        }
    }

    @Override
    public void setInitialValue(String value) {
        // setText fires the text watcher, which forwards the value only if it is valid; the
        // explicit change afterwards sets the property regardless.
        editText.setText(value);
        receiver.change(property, value);
    }

    @Override
    public void setLabelView(View labelView) {

    }
}

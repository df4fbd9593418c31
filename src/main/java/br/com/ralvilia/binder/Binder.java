/*
 * Looks up child views of a container by resource id and wires each to a named property on a
 * BinderWire. bind dispatches on the view type. EditText and RadioGroup get Binded wrappers, kept
 * in a list that isValid walks. CheckBox is wired directly with a listener and is not tracked. The
 * nested Validator types return a ValidationError with a message, or null when the input passes,
 * and several read messages from string resources through a Context.
 */
package br.com.ralvilia.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.ralvilia.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds View with a model object.
 */
public class Binder {

    private final View view;
    private final BinderWire receiver;
    /**
     * Holds only the EditText and RadioGroup bindings, in bind order.
     */
    private final List<Binded> mBindedList = new ArrayList<>();

    public Binder(View container, BinderWire receiver) {
        this.view = container;
        this.receiver = receiver;
    }

    public BinderWire getReceiver() {
        return receiver;
    }

    public boolean isValid() {
        boolean isValid = true;
        for (Binded binded : mBindedList) {
            // binded.isValid() is evaluated first so every binding runs and shows its error even
            // after one has failed; with isValid first, && would skip the rest. An empty list
            // returns true.
            isValid = binded.isValid() && isValid;
        }

        return isValid;
    }

    final public Binded bind(String property, int resource) {
        return this.bind(property, resource, null);
    }

    final public Binded bind(String property, int resource, Validator validator) {

        // Searches under the container given to the constructor; this local shadows the field of
        // the same name.
        final View view = this.view.findViewById(resource);

        if (view instanceof EditText) {
            return bindEditText(property, (EditText) view, validator);
        } else if (view instanceof RadioGroup) {
            return bindRadioGroup(property, (RadioGroup) view, validator);
        } else if (view instanceof CheckBox) {
            return bindCheckBox(property, (CheckBox) view);
        }

        // Any other view type is rejected; if findViewById finds nothing, view is null and
        // view.getClass() throws NullPointerException instead.
        throw new IllegalArgumentException("Unsupported type: " + view.getClass());
    }

    /**
     * Pushes the current checked state, then forwards every toggle; it returns null and adds
     * nothing to mBindedList, so the CheckBox takes no part in isValid.
     */
    private Binded bindCheckBox(final String property, CheckBox checkBox) {

        // Initial value
        receiver.change(property, checkBox.isChecked());


        //   Listen to changes
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                receiver.change(property, checked);
            }
        });

        return null;
    }

    private Binded bindRadioGroup(String property, RadioGroup radioGroup, Validator validator) {
        Binded binded = new BindedRadioGroup(radioGroup, property, receiver, validator);
        mBindedList.add(binded);
        return binded;
    }


    private Binded bindEditText(String property, EditText editText, Validator validator) {

        Binded binded = new BindedEditText(editText, property, receiver, validator);
        mBindedList.add(binded);
        return binded;
    }

    /**
     * Returns null when the input passes, otherwise an error carrying the message to show.
     */
    public interface Validator {
        ValidationError validate(String input);
    }

    public static class ValidationError {
        private final String message;

        public ValidationError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class AbstractValidator implements Validator {
        protected final Context context;

        public AbstractValidator(Context context) {
            this.context = context;
        }

        public abstract ValidationError validate(String input);
    }

    public static class EmailValidator extends AbstractValidator {

        public EmailValidator(Context context) {
            super(context);
        }

        /**
         * Null or empty input gets the required-field message; other text must match Android's
         * Patterns.EMAIL_ADDRESS or it gets the invalid-email message.
         */
        public ValidationError validate(String input) {
            if (TextUtils.isEmpty(input)) return new ValidationError(context.getString(R.string.validation_field_required));
            else if (!TextUtils.isEmpty(input) && !Patterns.EMAIL_ADDRESS.matcher(input).matches()) return new ValidationError(context.getString(R.string.validation_invalid_email));
            else return null;
        }
    }

    public static class NotEmptyValidator extends AbstractValidator {
        private final String errorMessage;

        public NotEmptyValidator(Context context) {
            this(context, context.getString(R.string.validation_field_required));
        }

        public NotEmptyValidator(Context context, String errorMessage) {
            super(context);
            this.errorMessage = errorMessage;
        }

        public ValidationError validate(String input) {
            // Only null or zero-length input fails; a string of spaces passes.
            if (input == null || input.length() <= 0) {
                return new ValidationError(errorMessage);
            }
            return null;
        }
    }

    public static class GreaterOrEqualThanValidator extends AbstractValidator {
        private final String errorMessage;
        private final Integer value;

        public GreaterOrEqualThanValidator(Context context, Integer value) {
            super(context);
            // The message is formatted once, at construction, with the bound in place of %d.
            this.errorMessage = String.format("Deve ser maior ou igual que %d.", value);
            this.value = value;
        }

        /**
         * Empty input gets the required-field message, while non-integers such as "12a" and values
         * below the bound get errorMessage; with a bound of 18, "17" fails and "18" passes.
         */
        public ValidationError validate(String input) {
            if (input == null || input.length() <= 0) {
                return new ValidationError(context.getString(R.string.validation_field_required));
            }
            try {
                int inputValue = Integer.parseInt(input);
                if (inputValue < value) {
                    return new ValidationError(errorMessage);
                }
                return null;
            } catch (NumberFormatException e) {
                return new ValidationError(errorMessage);
            }
        }
    }
}

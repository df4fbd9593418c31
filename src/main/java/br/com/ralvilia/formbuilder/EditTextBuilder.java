/*
 * Builds one form text field: a TextInputEditText wrapped in a TextInputLayout, set up through
 * chained calls and bound to a named property through a BinderWire. Text changes and focus loss
 * feed syncronizeValue, which pushes either the text or a picker-set encoded value to the wire.
 * When bound in OBJECT_TO_VIEW mode, refresh pulls the property's value into the field. The as*
 * methods turn the field into a time, date, calendar, number, currency, numeric, e-mail or
 * multi-line input; the picker variants disable typing and open a dialog on click. isValid shows
 * the validator's message on the layout, and the text watchers only call it once build() has
 * handed out the layout.
 */
package br.com.ralvilia.formbuilder;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.formbuilder.betterpickers.CalendarPickerOnClickListener;
import br.com.ralvilia.formbuilder.betterpickers.DatePickerFragment;
import br.com.ralvilia.formbuilder.betterpickers.NumberPickerOnClickListener;
import br.com.ralvilia.formbuilder.betterpickers.TimePickerFragment;
import br.com.ralvilia.utils.DateUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class EditTextBuilder implements Component {

    /**
     * Outer view returned by build(); it carries the hint and the error display, so callers add
     * this layout to their screen rather than the EditText.
     */
    private final TextInputLayout inputLayout;
    private final Context context;
    private final BinderWire wire;
    private final EditText editText;
    private String boundProperty;
    private FormBuilder.InitialBind initialBind;
    /**
     * Value set by a picker, for example a Date; while non-null it replaces the visible text in
     * what syncronizeValue sends to the wire.
     */
    private Object encodedValue;
    private Binder.Validator validator;
    /**
     * Set by asDatePicker; makes refresh parse the bound value as an ISO 8601 date instead of
     * copying it in as plain text.
     */
    private boolean isDatePicker;
    /**
     * Formatted currency zero, written by asCurrency and by reset.
     */
    private String current = "";
    /**
     * Makes isValid strip every non-digit and treat a zero amount as null.
     */
    private boolean isCurrency = false;
    /**
     * Set by hide() and cleared by show(); while true, isValid always returns true.
     */
    private boolean hidden = false;
    /**
     * Set by build(); until then the text watchers skip validation, so no errors appear while the
     * field is still being configured.
     */
    private boolean built = false;

    /**
     * Delegates with -1, the marker for creating the EditText in code instead of inflating a
     * layout.
     */
    public EditTextBuilder(Context context, BinderWire wire) {
        this(context, wire, -1);
    }

    public EditTextBuilder(Context context, BinderWire wire, int layoutId) {
        this.context = context;
        this.wire = wire;

        if (layoutId != -1) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The inflated root must be a TextInputEditText, or this cast throws
            // ClassCastException.
            editText = (TextInputEditText) inflater.inflate(layoutId, null);
        }
        else
            editText = new TextInputEditText(context);

        editText.setFocusable(true);
        editText.clearFocus();

        // From here on every text change reaches afterTextChanged, which pushes the value to the
        // wire.
        editText.addTextChangedListener(new EditTextTextWatcher());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus matters: the field is validated and its value pushed to the
                // wire when the user leaves it.
                if (hasFocus)
                    return;
                isValid();
                syncronizeValue();
            }
        });

        inputLayout = new TextInputLayout(context);
        inputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputLayout.setHintEnabled(true);
        inputLayout.setHintAnimationEnabled(true);
        inputLayout.addView(editText);
    }

    /**
     * Stores the property and the direction, then runs refresh at once: OBJECT_TO_VIEW copies the
     * wire's value into the field, while VIEW_TO_OBJECT writes the field's current text to the
     * wire.
     */
    public EditTextBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
        this.boundProperty = boundProperty;
        this.initialBind = initialBind;
        refresh();
        return this;
    }

    public EditTextBuilder setNextFocusRightId(int id) {
        editText.setNextFocusRightId(id);
        return this;
    }

    public EditTextBuilder setNextFocusLeftId(int id) {
        editText.setNextFocusLeftId(id);
        return this;
    }

    public EditTextBuilder setValidator(Binder.Validator validator) {
        this.validator = validator;
        return this;
    }

    /**
     * Setting the text fires the text watchers; when a property is bound, the value is also pushed
     * to the wire explicitly.
     */
    public EditTextBuilder setText(String text) {
        editText.setText(text);
        if (boundProperty != null) {
            syncronizeValue();
        }
        return this;
    }

    public EditTextBuilder setHint(String hint) {
        inputLayout.setHint(hint);
        inputLayout.setHintAnimationEnabled(true);
        return this;
    }

    public EditTextBuilder setOnClickListener(View.OnClickListener listener) {
        editText.setOnClickListener(listener);
        return this;
    }

    /**
     * The view tag takes boundProperty as it is at this call, so it is null if bindTo has not run
     * yet. With focus and the key listener removed, a click opens the time dialog instead of a
     * keyboard.
     */
    public EditTextBuilder asTimePicker() {
        editText.setTag(boundProperty);
        editText.setFocusable(false);
        editText.setKeyListener(null);
        editText.addTextChangedListener(new PickerTextWatcher());

        return setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-pads both parts, so hour 9 and minute 5 give 09:05, then pushes the
                        // text to the wire.
                        editText.setText(String.format("%02d", hourOfDay)
                                + ":" + String.format("%02d", minute));
                        syncronizeValue();
                    }
                });
                // The context must be an Activity, or this cast fails when the field is clicked.
                timePickerFragment.show(((Activity)context).getFragmentManager(), boundProperty);
            }
        });

    }

    public EditTextBuilder asDatePicker() {
        // Read by refresh, so a bound value is parsed as a date only if this runs before bindTo or
        // before a later rebind.
        isDatePicker = true;

        editText.setTag(boundProperty);
        editText.setFocusable(false);
        editText.setKeyListener(null);
        editText.addTextChangedListener(new PickerTextWatcher());

        return setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setEditTextBuilder(EditTextBuilder.this);

                // A Date picked earlier is handed to the fragment as its current date.
                if (encodedValue != null && encodedValue instanceof Date)
                    datePickerFragment.setCurrentDate((Date) encodedValue);

                datePickerFragment.show(((Activity)context).getFragmentManager(),
                        boundProperty);
            }
        });
    }

    /**
     * The int reference becomes the view tag and is passed to the click listener; the context must
     * be a FragmentActivity for the cast to succeed.
     */
    public EditTextBuilder asCalendarPicker(final int reference) {
        editText.setTag(reference);
        editText.setFocusable(false);
        editText.setKeyListener(null);
        return setOnClickListener(new CalendarPickerOnClickListener(reference, (FragmentActivity) context));
    }

    /**
     * Same setup as asCalendarPicker, but the click opens a number picker for the given reference.
     */
    public EditTextBuilder asNumberPicker(final int reference) {
        editText.setTag(reference);
        editText.setFocusable(false);
        editText.setKeyListener(null);
        return setOnClickListener(new NumberPickerOnClickListener(reference, (FragmentActivity) context));
    }

    /**
     * Switches to decimal number input and attaches a watcher that rewrites each change as a
     * formatted amount, reading the typed digits as minor units; the field then starts at a
     * formatted zero.
     */
    public EditTextBuilder asCurrency() {
        isCurrency = true;
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.addTextChangedListener(new TextWatcher() {
            // Becomes true once initSettings has built the formatter; until then every change is
            // left as typed.
            private boolean success = false;
            private Locale locale;
            private DecimalFormat numberFormat;
            private String currencySymbol;
            private char monetaryDivider;
            private char groupDivider;
            // The m-prefixed settings keep their initial values in this code: zero dividers and
            // decimal points leave the locale's own symbols in effect, mShowSymbol false strips
            // the currency symbol, and mEraseWhenZero true empties an all-zero entry.
            private boolean mShowSymbol = false;
            private int mDecimalPoints;
            private int fractionDigit;
            private char mMonetaryDivider;
            private boolean mEraseWhenZero = true;
            private char mGroupDivider;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Builds the formatter from the context's locale before the first change it can
                // handle.
                initSettings();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 数字の無入力
                if(s.length() == 0) {
                    return;
                }

                // If the formatter could not be built, the text is left as typed.
                if(!success) {
                    return;
                }


                // The listener is removed while the text is rewritten, so its own setText does not
                // re-enter onTextChanged; it is added back at the end.
                editText.removeTextChangedListener(this);
                String string = s.toString();

                // Keeps only ASCII digits, so separators and symbols from the previous formatting
                // drop out. With two fraction digits, typing 5 after 0.01 leaves 0015, which
                // formats as 0.15.
                string = string.replaceAll("[^\\d]", "");

                // erasable
                if(checkErasable(string)) {
                    // An all-zero entry empties the field instead of showing a formatted zero.
                    getEditText().getText().clear();

                    // format
                } else {
                    try {
                        string = format(string);
                    } catch (NumberFormatException e) {
                        // When parsing fails, for example because no digits are left, string keeps
                        // the bare digits unformatted.
                        Log.e(getClass().getCanonicalName(), e.getMessage());
                    } catch (NullPointerException e) {
                        Log.e(getClass().getCanonicalName(), e.getMessage());
                    }

                    // 通貨記号の先頭 or 最後を削除
                    if(!mShowSymbol) {
                        // Removes at most one non-digit at each end, catching any symbol left
                        // after the removal in format.
                        string = string.replaceAll("[^\\d]$", ""); // 最後
                        string = string.replaceAll("^[^\\d]", ""); // 最初
                    }

                    // This is the builder's setText, so the value also reaches the wire when
                    // bound; the cursor is then moved to the end.
                    setText(string);
                    getEditText().setSelection(string.length());
                }
                editText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            private String format(String input) throws NumberFormatException, NullPointerException {
                if(mShowSymbol) {
                    // Divides by ten to the power of the fraction digits: 12345 with 2 digits is
                    // formatted as 123.45.
                    return numberFormat.format(Double.parseDouble(input) / Math.pow(10, fractionDigit)).trim();

                } else {
                    // Same scaling, then deletes the locale's currency symbol from the formatted
                    // result.
                    return numberFormat.format(Double.parseDouble(input) / Math.pow(10, fractionDigit)).replace(currencySymbol, "").trim();
                }
            }

            private boolean checkErasable(String input) {
                if(mEraseWhenZero) {
                    try {
                        // Digit strings too long for an int throw here; they are logged and count
                        // as non-zero.
                        return Integer.valueOf(input) == 0;
                    } catch (NumberFormatException e) {
                        Log.e(getClass().getCanonicalName(), e.getMessage());
                        return false;
                    }
                } else {
                    return false;
                }
            }

            // Retries on each change until one attempt succeeds; after that, success returns early
            // every time.
            private void initSettings() {
                if(success) {
                    return;
                }

                locale = getDefaultLocale();

                try {
                    if(fractionDigit == 0) {
                        // Currency.getInstance throws IllegalArgumentException for a locale
                        // without a supported country; that is caught below and leaves success
                        // false.
                        Currency currency = Currency.getInstance(locale);
                        fractionDigit = currency.getDefaultFractionDigits();
                    }

                    DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(locale);

                    if(mGroupDivider > 0) {
                        sym.setGroupingSeparator(mGroupDivider);
                    }
                    groupDivider = sym.getGroupingSeparator();

                    if(mMonetaryDivider > 0) {
                        sym.setMonetaryDecimalSeparator(mMonetaryDivider);
                    }
                    monetaryDivider = sym.getMonetaryDecimalSeparator();

                    currencySymbol = sym.getCurrencySymbol();

                    // Reuses the locale's currency pattern with the symbols above, which may carry
                    // overridden dividers.
                    DecimalFormat form = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
                    numberFormat = new DecimalFormat(form.toPattern(), sym);

                    if(mDecimalPoints > 0) {
                        numberFormat.setMinimumFractionDigits(mDecimalPoints);
                    }

                    success = true;

                } catch (IllegalArgumentException e) {
                    Log.e(getClass().getCanonicalName(), e.getMessage());
                }
            }

            @SuppressWarnings("deprecation")
            private Locale getDefaultLocale() {
                // From API 24 the configuration holds a locale list, and its first entry is the
                // primary locale.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return context.getResources().getConfiguration().getLocales().get(0);
                } else {
                    return context.getResources().getConfiguration().locale;
                }
            }
        });

        // Starts the field at the default locale's formatted zero, for example $0.00 in en-US;
        // this setText runs through the watcher above.
        current = NumberFormat.getCurrencyInstance().format(0);
        editText.setText(current);

        return this;
    }

    public EditTextBuilder asTextArea() {
        return asTextArea(3);
    }

    /**
     * Shows lines rows and allows at least 6: asTextArea(3) gives 3 rows with a 6-line maximum,
     * asTextArea(8) gives 8 and 8.
     */
    public EditTextBuilder asTextArea(int lines) {
        editText.setLines(lines);
        editText.setMaxLines(lines > 6 ? lines : 6);
        editText.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        editText.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        editText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        editText.setHorizontallyScrolling(false);
        editText.setGravity(Gravity.TOP);
        editText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                        InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

        // let the text area scroll inside a scrolling parent while touched
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false keeps the EditText's normal touch handling.
                return false;
            }
        });

        return this;
    }

    /**
     * Single-line signed whole numbers; no decimal flag is set.
     */
    public EditTextBuilder asNumeric() {
        editText.setLines(1);
        editText.setInputType(
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                        InputType.TYPE_NUMBER_FLAG_SIGNED |
                InputType.TYPE_CLASS_NUMBER);


        return this;
    }

    public EditText getEditText() {
        return editText;
    }

    public EditTextBuilder setTag(Object object) {
        editText.setTag(object);
        return this;
    }

    public EditTextBuilder setGravity(int gravity) {
        editText.setGravity(gravity);
        return this;
    }

    public EditTextBuilder setInputType(int inputType) {
        editText.setInputType(inputType);
        return this;
    }

    public EditTextBuilder setFilters(InputFilter... filters) {
        editText.setFilters(filters);
        return this;
    }

    /**
     * Replaces every filter, including any set through setFilters, with a single length limit.
     */
    public EditTextBuilder setMaxLength(int length) {
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        return this;
    }

    public EditTextBuilder setTextAppearance(int resId) {
        editText.setTextAppearance(context, resId);
        return this;
    }

    public EditTextBuilder setMaxLines(int maxLines) {
        editText.setMaxLines(maxLines);
        return this;
    }

    /**
     * Tab moves focus to the nearest view to the right. The key is consumed even when no such view
     * exists, and both key down and key up are consumed.
     */
    public EditTextBuilder setFocusSearchRight() {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode()==KeyEvent.KEYCODE_TAB) {
                    View next = editText.focusSearch(View.FOCUS_RIGHT);
                    if (next != null)
                        next.requestFocus();
                    return true;
                }
                return false;
            }
        });
        return this;
    }

    public EditTextBuilder setSingleLine() {
        editText.setSingleLine();
        return this;
    }

    /**
     * Sends the encoded value when one exists (a Date as ISO 8601 text, anything else through
     * String.valueOf) and otherwise the visible text, under boundProperty.
     */
    private void syncronizeValue() {
        String value = editText.getText().toString();
        if (encodedValue != null) {
            value = String.valueOf(encodedValue);
            if (encodedValue instanceof Date) {
                value = DateUtils.toISO8601(((Date) encodedValue));
            }
        }

        wire.change(boundProperty, value);
    }

    @Override
    public Object getTag() {
        return editText.getTag();
    }

    /**
     * Returns true for hidden fields, for fields without a validator and for disabled ones,
     * clearing any shown error in the last two cases; otherwise it shows the validator's message
     * on the layout and returns whether there was none.
     */
    @Override
    public boolean isValid() {
        if (hidden)
            return true;

        String value = editText.getText().toString();

        // For currency fields everything but the digits (symbol, separators, spaces) is stripped.
        // A zero or unparseable amount reaches the validator as null, so a required check can
        // treat zero as empty.
        if (isCurrency) {
            value = value.replaceAll("\\D", "");

            double v = 0;
            try {
                v = Double.parseDouble(value);
            }
            catch (NumberFormatException e) {
                //ignore
            }
            if (v == 0)
                value = null;
        }

        if (validator != null && editText.isEnabled()) {
            Binder.ValidationError error = this.validator.validate(value);
            if (error != null) {
                inputLayout.setError(error.getMessage());
            }
            else {
                inputLayout.setError(null);
                inputLayout.setErrorEnabled(false);
            }

            return error == null;
        }
        else {
            editText.setError(null);
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Pushes the current value to the wire without validating it.
     */
    @Override
    public void submit() {
        syncronizeValue();
    }

    @Override
    public void reset() {

        // A currency field goes back to a formatted zero with the cursor at the end. The text
        // change also pushes the reset value to the wire, so a picked date is dropped first.
        encodedValue = null;
        if (isCurrency) {
            current = NumberFormat.getCurrencyInstance().format(0);
            editText.setText(current);
            editText.setSelection(current.length());
        }
        else
            editText.setText("");

        clearErrors();
    }

    /**
     * Only toggles visibility and the hidden flag that isValid checks.
     */
    @Override
    public void show() {
        hidden = false;
        inputLayout.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        hidden = true;
        inputLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
    }

    @Override
    public void enable() {

    }

    @Override
    public void disable() {

    }

    @Override
    public void registerConditional(Conditional conditional) {

    }

    /**
     * Clears the layout's error only; an error set directly on the EditText stays.
     */
    public void clearErrors() {
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }

    /**
     * Marks the field as built, which turns on live validation in the text watchers, and returns
     * the wrapping layout.
     */
    public View build() {
        built = true;
        return inputLayout;
    }

    public void clearFocus() {
        editText.clearFocus();
    }

    /**
     * Does nothing until bindTo has set a property. Any text set here fires the text watcher,
     * which writes the shown text, or a parsed Date as ISO 8601, back to the wire.
     */
    private void refresh() {
        if (boundProperty == null) {
            return;
        }

        if (FormBuilder.InitialBind.OBJECT_TO_VIEW.equals(initialBind)) {
            String value = wire.valueOfAsString(boundProperty);
            if (value != null) {

                if (isDatePicker) {

                    Date date = DateUtils.fromISO8601(value);
                    if (date != null) {
                        setEncodedValue(date);

                        // Shows the date in the default locale's short format while the Date
                        // itself is kept as the encoded value.
                        String dateStr = DateFormat
                                .getDateInstance(DateFormat.SHORT).format(date);
                        editText.setText(dateStr);
                    }

                }
                else {
                    editText.setText(value);
                }

            }
        }
        else if (FormBuilder.InitialBind.VIEW_TO_OBJECT.equals(initialBind)) {
            syncronizeValue();
        }
    }

    /**
     * Runs the initial bind again, for example after the bound object changed or after
     * asDatePicker was applied.
     */
    public void rebind() {
        refresh();
    }

    public EditTextBuilder asEmail() {
        editText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        return this;
    }

    /**
     * From the next sync onward this value is sent to the wire instead of the text, until reset
     * clears it.
     */
    public void setEncodedValue(Object encodedValue) {
        this.encodedValue = encodedValue;
    }

    public EditTextBuilder allCaps() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        return this;
    }

    /**
     * Accepts an edit only if the resulting text matches an optional whole part of 1 to
     * digitsBefore digits starting with 1 to 9, then an optional dot with up to digitsAfter
     * digits. With (3, 2), 12.5 and .75 pass while 1234 and 0.5 are rejected, and empty text
     * passes.
     */
    public static class LimitedDecimalInputFilter implements InputFilter
    {
        final int maxDigitsBeforeDecimalPoint;
        final int maxDigitsAfterDecimalPoint;

        public LimitedDecimalInputFilter(int digitsBefore, int digitsAfter)
        {
            maxDigitsBeforeDecimalPoint = digitsBefore;
            maxDigitsAfterDecimalPoint = digitsAfter;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source.subSequence(start, end).toString());
            if (!builder.toString().matches(
                    "(([1-9]{1})([0-9]{0," + (maxDigitsBeforeDecimalPoint - 1) + "})?)?(\\.[0-9]{0,"
                            + maxDigitsAfterDecimalPoint + "})?")) {

                // A rejected deletion is undone by returning the removed text, a rejected
                // insertion is dropped by returning an empty string, and null keeps the edit.
                if(source.length() == 0)
                    return dest.subSequence(dstart, dend);
                return "";
            }
            return null;
        }

    }

    /**
     * Default watcher: once the field is built it validates on each change, and it pushes every
     * change to the wire.
     */
    class EditTextTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (built)
                isValid();
        }

        @Override
        public void afterTextChanged(Editable s) {
            syncronizeValue();
        }
    }

    /**
     * Added by the time and date pickers; it only validates, once the field is built, before each
     * text change.
     */
    class PickerTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (built)
                isValid();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

/*
 * Builds an Android spinner, plain or searchable, for a form; links its selection to a named
 * property through a BinderWire; and tracks whether a required choice has been made. setOptions
 * installs an ArrayAdapter over the option list. bindTo then stores the property and, when binding
 * object to view, selects the option whose value matches the stored string. User choices come back
 * through the inner listener, which writes the option value to the property (unless multiple),
 * notifies an optional listener and reruns isValid. isValid puts an error on a TextView label when
 * a required spinner has no choice. Most Component lifecycle methods do nothing here.
 */
package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ralvilia.base.R;
import br.com.ralvilia.binder.BinderWire;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.List;

public class SpinnerBuilder implements Component {

    private final Spinner spinner;
    private final Context context;
    private final BinderWire wire;
    private View labelView;
    private String hint;
    private FormBuilder.InitialBind initialBind;
    private List<Option> options;
    private String boundProperty;
    private boolean multiple;
    private OnSelectedListener onSelectedListener;
    /**
     * Last chosen option, or null when nothing or the hint placeholder is chosen; isValid reads it
     * to decide validity.
     */
    private Option selectedValue = null;
    private boolean required = false;
    /**
     * Created only by setOptions, yet refresh calls it unconditionally, so setOptions must run
     * before bindTo or rebind.
     */
    private ArrayAdapter<Option> adapter;

    public SpinnerBuilder(Context context, BinderWire wire) {
        this.context = context;
        // The hint also serves as a marker: an option whose value equals it is treated as no
        // selection in onItemSelected.
        this.hint = context.getString(R.string.spinner_select_prompt);
        this.wire = wire;
        spinner = new Spinner(context);
        spinner.setPrompt(hint);
        spinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
    }

    /**
     * Always creates the searchable variant; only spinners built this way react to the search box
     * title and button setters.
     */
    public SpinnerBuilder(Context context, BinderWire wire, boolean searchable) {
        this.context = context;
        this.hint = context.getString(R.string.spinner_select_prompt);
        this.wire = wire;
        spinner = new SearchableSpinner(context);
        spinner.setPrompt(hint);
        spinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
    }

    /**
     * layoutId is the item layout handed to ArrayAdapter, which renders each Option through its
     * toString.
     */
    public SpinnerBuilder setOptions(List<Option> options, int layoutId) {
        this.options = options;
        adapter = new ArrayAdapter<Option>(context, layoutId, options);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * Calls refresh at once, which needs options and adapter already set; with VIEW_TO_OBJECT
     * nothing is read from the wire.
     */
    public SpinnerBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
        this.boundProperty = boundProperty;
        this.initialBind = initialBind;
        refresh();
        return this;
    }

    /**
     * In multiple mode selections are never written to the wire and refresh skips preselection, so
     * call it before bindTo.
     */
    public SpinnerBuilder setAsMultiple() {
        this.multiple = true;
        return this;
    }

    /**
     * Changes only the string compared against option values; the prompt set in the constructor is
     * left as it was.
     */
    public SpinnerBuilder setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public SpinnerBuilder setLabelView(View labelView) {
        this.labelView = labelView;
        return this;
    }

    public SpinnerBuilder setTitleForSearchBox(String title) {
        if (spinner instanceof SearchableSpinner) {
            ((SearchableSpinner)spinner).setTitle(title);
        }
        return this;
    }

    public SpinnerBuilder setPositiveButtonForSearchBox(String positiveButton) {
        if (spinner instanceof SearchableSpinner) {
            ((SearchableSpinner)spinner).setPositiveButton(positiveButton);
        }
        return this;
    }

    public SpinnerBuilder setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    public SpinnerBuilder setAsRequired() {
        this.required = true;
        return this;
    }

    private void refresh() {
        if (initialBind == FormBuilder.InitialBind.OBJECT_TO_VIEW) {
            if (!multiple) {
                // Example: option values "1", "2", "1" with stored value "1" end the loop with
                // selectedIndex 2.
                String stringValue = wire.valueOfAsString(boundProperty);
                // The last matching option wins
                int selectedIndex = -1;
                int i = 0;
                for (Option option : options) {
                    if (option.value.equals(stringValue)) {
                        selectedIndex = i;
                    }
                    i++;
                }
                // With no match (or a null stored value) the spinner keeps its current selection.
                if (selectedIndex != -1) {
                    spinner.setSelection(selectedIndex);
                }
            }
        }
        // Runs in every mode, including multiple and VIEW_TO_OBJECT.
        adapter.notifyDataSetChanged();
    }

    public Spinner build() {
        return spinner;
    }

    private class SpinnerOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the same list given to the adapter, so options and adapter
            // contents must stay in step.
            Option option = options.get(position);
            Log.d("Ralvilia", "Spinner: index " + position+ " selected "+option +" hint "+hint);
            // Choosing the placeholder whose value equals the hint takes the else branch instead
            // of binding it.
            if (!option.value.equals(hint)) {
                if (!multiple) {
                    wire.change(boundProperty, option.value);
                }

                selectedValue = option;

                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(option);
                }
            } else {
                // The placeholder path clears the choice and reuses the nothing-selected handling,
                // which writes null to the bound property.
                selectedValue = null;
                onNothingSelected(parent);
                if (onSelectedListener != null) {
                    onSelectedListener.onNothingSelected();
                }
            }

            // Validation runs on every selection, so the label error appears or clears as the user
            // picks.
            isValid();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (!multiple) {
                // The cast picks the String overload of change for the null argument.
                wire.change(boundProperty, (String)null);
            }

            selectedValue = null;

            if (onSelectedListener != null) {
                onSelectedListener.onNothingSelected();
            }

            isValid();
        }
    }

    @Override
    public void submit() {

    }

    @Override
    public boolean isValid() {
        boolean isValid = true;

        // Optional spinners are always valid and never touch the label's error state.
        if (!required) {
            return isValid;
        }

        isValid = selectedValue != null;

        Log.d("Ralvilia", "isValid: "+isValid +" selectedValue: "+selectedValue);

        if (!isValid) {
            // The error shows only when the label is a TextView; any other view, or none, is left
            // alone.
            if (labelView != null && labelView instanceof TextView) {
                ((TextView) labelView).setError(context.getString(R.string.spinner_select_an_option));
            }
        } else {
            if (labelView != null && labelView instanceof TextView) {
                ((TextView) labelView).setError(null);
            }
        }

        return isValid;
    }

    public interface OnSelectedListener {
        void onSelected(Option value);
        void onNothingSelected();
    }

    @Override
    public void reset() {

    }

    /**
     * Rereads the bound property and reselects the matching option, under the same preconditions
     * as bindTo.
     */
    public void rebind() {
        refresh();
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    @Override
    public void registerConditional(Conditional conditional) {

    }

    @Override
    public void enable() {

    }

    @Override
    public void disable() {

    }

    @Override
    public Object getTag() {
        // Always null, unlike TextViewBuilder, which returns its view's tag.
        return null;
    }
}

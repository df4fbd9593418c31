/*
 * Builds a CheckBox whose checked state drives a set of conditional views and, once bound, a
 * Boolean property on a BinderWire. One listener, set in the constructor, enables or disables
 * those views on every toggle and writes the state to the wire when a property is bound. refresh
 * applies the initial-bind direction: OBJECT_TO_VIEW copies the wire's value into the box, and a
 * changed state fires the listener, while VIEW_TO_OBJECT pushes the current state. Most Component
 * methods are empty, and isValid returns true.
 */
package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.ralvilia.binder.BinderWire;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxBuilder implements Component {

    private final CheckBox checkBox;
    private final List<View> conditionalViews;
    private final CheckBoxOnCheckedChangeListener listener;
    private final BinderWire wire;
    /**
     * Set this before adding or toggling; it is read at each enableConditionalViews call.
     */
    private boolean hideConditionalViews = false;
    private String boundProperty;
    private FormBuilder.InitialBind initialBind;

    public CheckBoxBuilder(Context context, BinderWire wire) {
        this.wire = wire;

        this.checkBox = new CheckBox(context);
        conditionalViews = new ArrayList<>();
        listener = new CheckBoxOnCheckedChangeListener();
        this.checkBox.setOnCheckedChangeListener(listener);
    }

    public CheckBoxBuilder setChecked(boolean checked) {
        checkBox.setChecked(checked);
        // With no bound property refresh does nothing; with OBJECT_TO_VIEW it replaces the value
        // just set with the wire's value.
        refresh();
        return this;
    }

    public CheckBoxBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
        this.boundProperty = boundProperty;
        this.initialBind = initialBind;
        // refresh may change the checked state, which fires the listener and updates any
        // conditional views already added.
        refresh();
        return this;
    }

    public CheckBoxBuilder hideConditionalView(boolean hide) {
        this.hideConditionalViews = hide;
        return this;
    }

    public CheckBoxBuilder setText(String text) {
        checkBox.setText(text);
        return this;
    }

    public CheckBoxBuilder addConditional(View view) {
        conditionalViews.add(view);
        // Each addition disables all conditional views whatever the checked state, so a view added
        // while the box is checked stays disabled until the next toggle.
        enableConditionalViews(false);
        return this;
    }

    @Override
    public Object getTag() {
        return checkBox.getTag();
    }

    public void enableConditionalViews(boolean enables) {
        for(View view: conditionalViews){
            view.setEnabled(enables);
            if(hideConditionalViews){
              // Visibility follows enablement only when hiding was requested; otherwise the views
              // stay visible and are just disabled.
              view.setVisibility(enables ? View.VISIBLE : View.GONE);
            }
        }
    }

    public CheckBox build() {
        return this.checkBox;
    }

    @Override
    public void reset() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void disable() {

    }

    @Override
    public void enable() {

    }

    @Override
    public void submit() {

    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void registerConditional(Conditional conditional) {

    }

    class CheckBoxOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            enableConditionalViews(checked);
            // Before bindTo there is no property, so toggles only affect the conditional views.
            if (boundProperty != null) wire.change(boundProperty, checked);
        }
    }

    private void refresh() {
        if (boundProperty != null) {
            // Calling equals on the constant means a null initialBind matches neither branch, so
            // both sides are left untouched.
            if (FormBuilder.InitialBind.OBJECT_TO_VIEW.equals(initialBind)) {
                // The Boolean from the wire is unboxed here, so a null value throws
                // NullPointerException.
                if (wire.valueOfAsBoolean(boundProperty)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else if (FormBuilder.InitialBind.VIEW_TO_OBJECT.equals(initialBind)) {
                wire.change(boundProperty, checkBox.isChecked());
            }
        }
    }
}

/*
 * Wraps a TextView, either created plainly or inflated from a layout, as a read-only form
 * component. bindTo stores a property and, when binding object to view, copies the wire's string
 * value into the text once; nothing is ever written back. It is always valid, and most lifecycle
 * methods do nothing.
 */
package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import br.com.ralvilia.binder.BinderWire;

public class TextViewBuilder implements Component {

    final private TextView textView;
    private final BinderWire wire;
    private String boundProperty;
    private FormBuilder.InitialBind initialBind;
    private final Context context;

    public TextViewBuilder(Context context, BinderWire wire) {
        // -1 is the sentinel meaning no layout, so a plain TextView is created.
        this(context, wire, -1);
    }

    public TextViewBuilder(Context context, BinderWire wire, int layoutId) {
        this.context = context;
        this.wire = wire;

        if (layoutId != -1) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root must itself be a TextView for the cast
            // to succeed.
            textView = (TextView) mInflater.inflate(layoutId, null);
        } else {
            textView = new TextView(context);
        }
    }

    public TextViewBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
        this.boundProperty = boundProperty;
        this.initialBind = initialBind;
        // Loads the value once at bind time; later changes on the wire are not picked up.
        refresh();
        return this;
    }

    private void refresh() {
        if (boundProperty != null) {
            if (FormBuilder.InitialBind.OBJECT_TO_VIEW.equals(initialBind)) {
                String value = wire.valueOfAsString(boundProperty);
                // A null value leaves any text already set, such as one from setText, in place.
                if (value != null) {
                    setText(value);
                }
            } else if (FormBuilder.InitialBind.VIEW_TO_OBJECT.equals(initialBind)) {
                // Nothing is written back from a text view
            }
        }
    }

    public TextViewBuilder setText(String text) {
        textView.setText(text);
        return this;
    }

    public TextViewBuilder setStyle(int style) {
        // Uses the context-taking setTextAppearance overload, with style as a style resource id.
        textView.setTextAppearance(context, style);
        return this;
    }

    @Override
    public boolean isValid() {
        // Display-only, so it never blocks form validation.
        return true;
    }

    @Override
    public void submit() {

    }

    @Override
    public void reset() {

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

    public void clearFocus() {
        textView.clearFocus();
    }

    @Override
    public void enable() {

    }

    @Override
    public void disable() {

    }

    @Override
    public Object getTag() {
        // Passes through the view's tag, null unless one was set on the view.
        return textView.getTag();
    }

    public TextView build() {
        return textView;
    }
}

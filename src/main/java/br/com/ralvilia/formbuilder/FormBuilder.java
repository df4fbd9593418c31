package br.com.ralvilia.formbuilder;

import android.content.Context;

import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates component builders on the binder's wire and adds each to one Form, which build()
 * returns. The Form exists from the start, so components made after build() still belong to it.
 */
public class FormBuilder {

    private final Context context;
    private final BinderWire wire;
    private final Form form = new Form();
    /**
     * Components by bound property, for fields that depend on another one.
     */
    final Map<String, Component> components = new HashMap<>();

    /**
     * How a builder's first bind goes: copy the wire's value into the view, or the view's into the
     * wire.
     */
    public enum InitialBind {
        OBJECT_TO_VIEW, VIEW_TO_OBJECT
    }

    public FormBuilder(Context context, Binder binder) {
        this.context = context;
        this.wire = binder.getReceiver();
    }

    public FormBuilder setTitle(String title) {
        form.setTitle(title);
        return this;
    }

    public FormBuilder setAction(String action) {
        form.setAction(action);
        return this;
    }

    public FormBuilder setActionLabel(String actionLabel) {
        form.setActionLabel(actionLabel);
        return this;
    }

    public FormBuilder setAskConfirmationBeforeCancel(boolean ask) {
        form.setAskConfirmationBeforeCancel(ask);
        return this;
    }

    public FormBuilder setAskConfirmationBeforeCancelText(String text) {
        form.setAskConfirmationBeforeCancelText(text);
        return this;
    }

    public FormBuilder setAskConfirmationBeforeContinue(boolean ask) {
        form.setAskConfirmationBeforeContinue(ask);
        return this;
    }

    public FormBuilder setAskConfirmationBeforeContinueText(String text) {
        form.setAskConfirmationBeforeContinueText(text);
        return this;
    }

    public Form build() {
        return form;
    }

    private <T extends Component> T add(T component) {
        form.addComponent(component);
        return component;
    }

    public EditTextBuilder editTextBuilder() {
        return add(new EditTextBuilder(context, wire));
    }

    public EditTextBuilder editTextBuilder(int layoutId) {
        return add(new EditTextBuilder(context, wire, layoutId));
    }

    public SpinnerBuilder spinnerBuilder() {
        return add(new SpinnerBuilder(context, wire));
    }

    public TextViewBuilder textViewBuilder(int layoutId) {
        return add(new TextViewBuilder(context, wire, layoutId));
    }

    public CheckBoxBuilder checkBoxBuilder() {
        return add(new CheckBoxBuilder(context, wire));
    }

    public RadioGroupBuilder radioGroupBuilder() {
        return add(new RadioGroupBuilder(context, wire));
    }

    public RatingBarBuilder ratingBarBuilder() {
        return add(new RatingBarBuilder(context, wire));
    }

    public PicturesBuilder picturesBuilder(int layoutId) {
        return add(new PicturesBuilder(context, wire, layoutId));
    }

    public ImageViewBuilder imageViewBuilder(int layoutId) {
        return add(new ImageViewBuilder(context, wire, layoutId));
    }
}

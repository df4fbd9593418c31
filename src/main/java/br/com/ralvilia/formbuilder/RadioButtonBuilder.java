/*
 * Wraps one RadioButton created when the parent group adds an option. Text, value and checked
 * state are set fluently, and done returns to the parent group for the next option. The button is
 * already in the group when this builder is returned, so changes made afterwards still show.
 */
package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.widget.RadioButton;

public class RadioButtonBuilder implements Component {
	public static final int VALUE_TAG = 99;
	private final RadioGroupBuilder parent;
	private final RadioButton radioButton;

	public RadioButtonBuilder(Context context, RadioGroupBuilder parent) {
		this.parent = parent;
		this.radioButton = new RadioButton(context);
	}

	public RadioButtonBuilder setText(String text) {
		this.radioButton.setText(text);
		return this;
	}

	public RadioButtonBuilder setValue(String value) {
		this.radioButton.setTag(value);
		return this;
	}

	public RadioButtonBuilder checked() {
		this.radioButton.setChecked(true);
		return this;
	}

	public RadioGroupBuilder done() {
		return this.parent;
	}

	public RadioButton build() {
		return this.radioButton;
	}

	/**
	 * Returns the stored value, or the button's text when no value was set.
	 */
	public Object getValue() {
		// setValue stores the value as the plain view tag
		Object result = this.radioButton.getTag();
		if (result == null) {
			result = this.radioButton.getText();
		}
		return result;
	}

	@Override
	public Object getTag() {
		return this.radioButton.getTag();
	}

	@Override
	public void submit() {
		
	}

	/**
	 * A single option has no rules of its own; checks on the selection are made by
	 * RadioGroupBuilder.
	 */
	@Override
	public boolean isValid() {
		return true;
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
	public void disable() {
	}

	@Override
	public void enable() {
	}

	@Override
	public void registerConditional(Conditional conditional) {
	}
}

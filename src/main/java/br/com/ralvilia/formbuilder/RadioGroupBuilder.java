/*
 * Builds a RadioGroup whose selection is bound to one string property on the wire. Each checked
 * button writes its tag, or its text when it has no tag. Checks fan out to the registered
 * listeners and conditionals. Validation and error display depend on an optional NotEmptyValidator
 * and on whether the group is hidden.
 */
package br.com.ralvilia.formbuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupBuilder implements Component {
	
	private final Context context;
	private final RadioGroup radioGroup;
	private final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private String boundProperty;
	private View labelView;
	private Binder.Validator validator;
	private FormBuilder.InitialBind initialBind;
	private List<RadioGroup.OnCheckedChangeListener> listeners = new ArrayList<RadioGroup.OnCheckedChangeListener>();
	/**
	 * The group's only real listener fans each change out to every entry in listeners, so several
	 * observers can coexist.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			for (RadioGroup.OnCheckedChangeListener l : RadioGroupBuilder.this.listeners) {
				l.onCheckedChanged(group, checkedId);
			}
		}
	};
	private final BinderWire wire;
	private boolean hidden = false;
	private List<Conditional> conditionals = new ArrayList<Conditional>();
	
	public RadioGroupBuilder(Context context, BinderWire wire) {
		this.wire = wire;
		this.context = context;
		this.radioGroup = new RadioGroup(context);
		this.radioGroup.setOnCheckedChangeListener(this.onCheckedListener);
	}
	
	public RadioGroupBuilder vertical() {
		this.radioGroup.setOrientation(LinearLayout.VERTICAL);
		return this;
	}
	
	public RadioGroupBuilder horizontal() {
		this.radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		return this;
	}
	
	public RadioGroupBuilder add(RadioButton radioButton) {
		this.radioButtons.add(radioButton);
		this.radioGroup.addView(radioButton);
		return this;
	}
	
	/**
	 * The button is added to the group before the builder is returned, so options appear in the
	 * order option() is called.
	 */
	public RadioButtonBuilder option() {
		RadioButtonBuilder builder = new RadioButtonBuilder(this.context, this);
		add(builder.build());
		return builder;
	}
	
	public RadioGroupBuilder setLabelView(View view) {
		this.labelView = view;
		return this;
	}
	
	public RadioGroupBuilder setValidator(Binder.Validator v) {
		this.validator = v;
		return this;
	}
	
	/**
	 * Must be called after the options are added, because an OBJECT_TO_VIEW bind checks a matching
	 * button that has to exist already.
	 */
	public RadioGroupBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
		this.boundProperty = boundProperty;
		this.initialBind = initialBind;
		bind();
		return this;
	}
	
	public RadioGroupBuilder setCheckedByTag(String value) {
		for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
			View v = this.radioGroup.getChildAt(i);
			if ((v instanceof RadioButton)) {
				RadioButton tempButton = (RadioButton) v;
				String tag = (String) tempButton.getTag();
				// Matches ignoring case. A null value checks nothing, and a later match in the
				// loop takes over from an earlier one.
				if ((value != null) && (value.equalsIgnoreCase(tag))) {
					tempButton.setChecked(true);
				}
			}
		}
		return this;
	}
	
	public RadioGroup build() {
		return this.radioGroup;
	}
	
	@Override
	public Object getTag() {
		return this.radioGroup.getTag();
	}
	
	@Override
	public void submit() {
		
	}
	
	@Override
	public boolean isValid() {
		
		// A hidden group always counts as valid, so conditionally hidden questions cannot block
		// submission.
		if(hidden) {
			return true;
		}
		// With no validator the group is valid. With a NotEmptyValidator it is valid only while
		// one child button is checked.
		boolean validation = validator == null;
		
		if ((this.validator != null) && (this.validator instanceof Binder.NotEmptyValidator)) {
			validation = false;
			for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
				View v = this.radioGroup.getChildAt(i);
				if ((v instanceof RadioButton) && (((RadioButton) v).isChecked())) {
					validation = true;
				}
			}
		}
		if (!validation) {
			// setError is reached only when a validator is set, since a null validator makes the
			// group valid.
			setError();
		} else {
			clearError();
		}
		return validation;
	}
	
	@Override
	public void reset() {
		// clearCheck reports -1 to the bound listener, which writes null, and then the property is
		// cleared here again.
		this.radioGroup.clearCheck();
		if (this.boundProperty != null) {
			this.wire.change(this.boundProperty, (String) null);
		}
	}
	
	private void clearError() {
		// Errors show on the label when it is a TextView; otherwise they show on every button.
		if ((this.labelView != null) && ((this.labelView instanceof TextView))) {
			((TextView) this.labelView).setError(null);
		} else {
			for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
				View v = this.radioGroup.getChildAt(i);
				if ((v instanceof RadioButton)) {
					((RadioButton) v).setError(null);
				}
			}
		}
	}
	
	private void setError() {
		if ((this.labelView != null) && ((this.labelView instanceof TextView))) {
			((TextView) this.labelView).setError(this.validator.validate(null).getMessage());
		} else {
			for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
				View v = this.radioGroup.getChildAt(i);
				if ((v instanceof RadioButton)) {
					((RadioButton) v).setError(this.validator.validate(null).getMessage());
				}
			}
		}
	}
	
	private void bind() {
		// Takes the listener slot from onCheckedListener but calls it at the end, so the wire is
		// updated before any fan-out listener runs.
		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint({ "ResourceType" })
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A cleared group reports -1, so any id that is not positive writes null to the
				// property.
				if (checkedId > 0) {
					RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
					String value = (String) tempButton.getTag();
					if (value == null) {
						value = tempButton.getText().toString();
					}
					RadioGroupBuilder.this.wire.change(RadioGroupBuilder.this.boundProperty, value);
					RadioGroupBuilder.this.clearError();
				} else {
					RadioGroupBuilder.this.wire.change(RadioGroupBuilder.this.boundProperty, (String) null);
				}
				if(onCheckedListener != null) {
					onCheckedListener.onCheckedChanged(group, checkedId);
				}
			}
		});
		bindValue();
	}

	private void bindValue() {
		String value = wire.valueOfAsString(boundProperty);
		// VIEW_TO_OBJECT clears the property to match the unchecked group; OBJECT_TO_VIEW checks
		// the button whose tag equals the stored value.
		if (initialBind == FormBuilder.InitialBind.VIEW_TO_OBJECT) {
			wire.change(boundProperty, (String) null);
		} else if (initialBind == FormBuilder.InitialBind.OBJECT_TO_VIEW) {
			setCheckedByTag(value);
		}
		
	}
	
	public RadioGroupBuilder setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener){
		return addOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	public RadioGroupBuilder addOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedListener) {
		this.listeners.add(onCheckedListener);
		return this;
	}
	
	@Override
	public void registerConditional(final Conditional conditional) {
		this.listeners.add(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
				// cleared selection (e.g. reset) has no checked button
				if (tempButton == null) {
					return;
				}
				String value = (String) tempButton.getTag();
				if (value == null) {
					value = tempButton.getText().toString();
				}
				conditional.onDependentValueChanged(value);
			}
		});
		this.conditionals.add(conditional);
		
		// Pushes the current bound value at once, so a conditional registered after binding starts
		// in the right state; a null value sends nothing.
		String value = this.wire.valueOfAsString(this.boundProperty);
		
		if (value != null) {
			conditional.onDependentValueChanged(value);
		}
	}

	@Override
	public void show() {
		this.hidden = false;
		this.radioGroup.setVisibility(View.VISIBLE);
		if (labelView != null) {
			this.labelView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hide() {
		this.hidden = true;
		this.radioGroup.setVisibility(View.GONE);
		if (labelView != null) {
			this.labelView.setVisibility(View.GONE);
		}
	}

	@Override
	public void disable() {
		
	}

	@Override
	public void enable() {
		
		
	}
}

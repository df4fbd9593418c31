/*
 * Binds a RatingBar's rating to a property on the wire as a string and checks a required rating on
 * validation. The builder is the bar's change listener: each change writes the rating and
 * remembers it in current, which isValid reads. With OBJECT_TO_VIEW, bindTo parses the stored
 * value into the bar.
 */
package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.ralvilia.base.R;
import br.com.ralvilia.binder.BinderWire;

public class RatingBarBuilder implements Component, RatingBar.OnRatingBarChangeListener {
	private final BinderWire wire;
	private final Context context;
	private final RatingBar ratingbar;
	private FormBuilder.InitialBind initialBind;
	private String boundProperty;
	/**
	 * Holds the last rating reported by the bar; isValid reads this, not the bar itself.
	 */
	private float current = 0.0F;
	private boolean required;
	private TextView labelView;

	public RatingBarBuilder(Context context, BinderWire wire) {
		this.ratingbar = new RatingBar(context);
		this.ratingbar.setOnRatingBarChangeListener(this);
		this.context = context;
		this.wire = wire;
	}

	public RatingBarBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
		this.boundProperty = boundProperty;
		this.initialBind = initialBind;
		refresh();
		return this;
	}

	public RatingBarBuilder setOnRatingBarChangeListener(RatingBar.OnRatingBarChangeListener listener) {
		this.ratingbar.setOnRatingBarChangeListener(listener);
		return this;
	}

	public RatingBarBuilder setIsIndicator(boolean isIndicator) {
		this.ratingbar.setIsIndicator(isIndicator);
		return this;
	}

	public RatingBarBuilder setNumStars(int numStars) {
		this.ratingbar.setNumStars(numStars);
		return this;
	}

	public RatingBarBuilder setRating(float rating) {
		this.ratingbar.setRating(rating);
		return this;
	}

	public RatingBarBuilder setStepSize(float stepSize) {
		this.ratingbar.setStepSize(stepSize);
		return this;
	}

	public RatingBarBuilder setMax(int max) {
		this.ratingbar.setMax(max);
		return this;
	}

	public RatingBarBuilder setIsRequired(boolean required) {
		this.required = required;
		return this;
	}

	public RatingBarBuilder setLabelView(TextView labelView) {
		this.labelView = labelView;
		return this;
	}

	public void refresh() {
		// Only OBJECT_TO_VIEW loads a value. A stored value that is not a number, such as "abc",
		// is logged and leaves the bar unchanged.
		if ((this.boundProperty != null) && (FormBuilder.InitialBind.OBJECT_TO_VIEW.equals(this.initialBind))) {
			try {
				String readValue = this.wire.valueOfAsString(this.boundProperty);
				if (readValue != null) {
					setRating(Float.parseFloat(readValue));
				}
			} catch (NumberFormatException e) {
				Log.e("Ralvilia", "RatingBarBuilder@refresh NFE", e);
			}
		}
	}

	public RatingBar build() {
		return this.ratingbar;
	}

	public void submit() {
	}

	public boolean isValid() {
		if (this.required) {
			// A required rating of 0 is invalid. This only sets the error; clearErrors must be
			// called to remove it.
			boolean invalid = this.current == 0.0F;
			if ((invalid) && (this.labelView != null)) {
				this.labelView.setError(this.context.getString(R.string.field_required));
			}
			return !invalid;
		}
		return true;
	}

	public void reset() {
		// Setting the rating on the bar reports back through onRatingChanged, which also resets
		// current.
		setRating(0.0F);
	}

	public void clearErrors() {
		if (this.labelView != null) {
			this.labelView.setError(null);
		}
	}

	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (this.boundProperty != null) {
			// The rating is stored as a string, for example 3.5 becomes "3.5". Before bindTo only
			// current is updated.
			this.wire.change(this.boundProperty, String.valueOf(rating));
		}
		this.current = rating;
	}

	@Override
	public void registerConditional(Conditional conditional) {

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
	public Object getTag() {
		return null;
	}
}

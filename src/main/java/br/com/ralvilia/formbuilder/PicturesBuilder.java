/*
 * Shows a picture strip bound to one property and keeps that property in step with the pictures
 * taken, removed or edited. Pictures are held in picturesData, keyed by file name, and every
 * change writes the whole set back to the wire through synchronize. bindTo loads stored pictures,
 * setOnPictureListener routes controller events back here, and build creates the
 * PicturesController. Listeners, sub-form fields and image size must be set before build, because
 * build hands them to the controller. The take button, submit and handleRequestCode all need build
 * to have run first.
 */
package br.com.ralvilia.formbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.ralvilia.base.R;
import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.formbuilder.pictures.PictureFilter;
import br.com.ralvilia.formbuilder.pictures.PicturesController;
import br.com.ralvilia.workflows.JobDraftBinderWire;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicturesBuilder implements Component {
	/**
	 * Defaults to 0, so with no minimum set the count check in isValid always passes.
	 */
	private int minimalNumberOfPictures;
	/**
	 * Defaults to Integer.MAX_VALUE, so the take button is never disabled unless a maximum is set.
	 */
	private int maximumNumberOfPictures = Integer.MAX_VALUE;

	private int imageSize = 300;

	private String boundProperty;

	private boolean crop = true;
	private boolean fixAspectRatio = true;
	private int aspectW = DEFAULT_ASPECT_X, aspectH = DEFAULT_ASPECT_Y;

	private int requestCode;
	private final Context context;
	private final BinderWire wire;
	private final View view;
	private final View holder;
	private final TextView introductionTextView;
	private final HorizontalScrollView scrollView;
	private final ImageButton takePictureButton;
	private TextView labelView;

	/**
	 * Keyed by file name only, not the full path; a second picture with the same name replaces the
	 * first entry.
	 */
	private Map<String, ObjectContainer> picturesData = new HashMap<String, ObjectContainer>();

	private PicturesController controller;

	private PicturesController.OnPictureListener onPictureListener;
	private PicturesController.OnPictureInformationListener onPictureInformationListener;

	private List<Map<String, Object>> subFormFields;
	private FormDynamicBuilder subFormMasterBuilder;

	public static final int DEFAULT_ASPECT_X = 4, DEFAULT_ASPECT_Y = 5;

	public PicturesBuilder(final Context context, final BinderWire wire, int layoutId) {
		this.context = context;
		this.wire = wire;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(layoutId, null);
		// Child views are found by tag, so the inflated layout must carry these exact tags.
		this.holder = this.view.findViewWithTag("picture_place_holder");
		this.introductionTextView = ((TextView) this.view.findViewWithTag("pictures_information"));
		this.scrollView = ((HorizontalScrollView) this.view.findViewWithTag("pictures_place_holder_scrollview"));
		this.takePictureButton = (ImageButton) this.view.findViewWithTag("btn_take_picture");
		this.takePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Crop mode uses the aspect settings and does not pass the request code; plain
				// capture uses the request code instead.
				if (PicturesBuilder.this.crop) {
					PicturesBuilder.this.controller.requestTakeAndCrop(PicturesBuilder.this.fixAspectRatio, PicturesBuilder.this.aspectW,
							PicturesBuilder.this.aspectH);
				} else
					PicturesBuilder.this.controller.requestTake(PicturesBuilder.this.getRequestCode());
			}
		});
	}

	public PicturesBuilder setRequestCode(int code) {
		this.requestCode = code;
		return this;
	}

	public PicturesBuilder setIntroductionText(String text) {
		this.introductionTextView.setVisibility(View.VISIBLE);
		this.introductionTextView.setText(text);
		return this;
	}

	public PicturesBuilder setMinimalNumberOfPictures(int minimalNumberOfPictures) {
		this.minimalNumberOfPictures = minimalNumberOfPictures;
		return this;
	}

	public PicturesBuilder setMaximumNumberOfPictures(int maximumNumberOfPictures) {
		this.maximumNumberOfPictures = maximumNumberOfPictures;
		return this;
	}

	public PicturesBuilder setImageSize(int imageSize) {
		this.imageSize = imageSize;
		return this;
	}

	public PicturesBuilder setCropOn(boolean crop) {
		this.crop = crop;
		return this;
	}

	public PicturesBuilder setFixAspectRatio(boolean fixAspectRatio) {
		this.fixAspectRatio = fixAspectRatio;
		return this;
	}

	public PicturesBuilder setFixAspectRatio(boolean fixAspectRatio, int aspectX, int aspectY) {
		this.fixAspectRatio = fixAspectRatio;
		this.aspectW = aspectX;
		this.aspectH = aspectY;
		return this;
	}

	public PicturesBuilder setOnPictureInformationListener(PicturesController.OnPictureInformationListener listener) {
		this.onPictureInformationListener = listener;
		return this;
	}

	public PicturesBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
		this.boundProperty = boundProperty;
		refresh();
		return this;
	}

	/**
	 * Merges into picturesData without clearing it, so entries from an earlier bind stay and an
	 * equal value replaces its entry.
	 */
	private void refresh() {
		List<ObjectContainer> files = new ArrayList<ObjectContainer>();
		List<Object> incomingFiles = wire.valueOfAsObjects(this.boundProperty);
		for (Object obj : incomingFiles) {
			ObjectContainer container = null;
			// Wire values come either as ObjectContainer or as a map holding a "value" string and
			// a "data" map; both end up indexed by value.
			if (obj instanceof ObjectContainer) {
				container = (ObjectContainer) obj;
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> objMap = (Map<String, Object>) obj;
				container = new ObjectContainer();
				container.value = (String) objMap.get("value");
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) objMap.get("data");
				container.data = data;
			}
			files.add(container);
			this.picturesData.put(container.value, container);
		}
		Log.d("Ralvilia", "PicturesBuilder:picturesData = " + this.picturesData + " (refreshed)");
	}

	public PicturesBuilder setOnPictureListener(PicturesController.OnPictureListener listener) {
		this.onPictureListener = listener;
		// Event path from the controller: taken and removed update the map and then recheck
		// validity, and shown only rechecks. Updated replaces the picture's data without a
		// recheck, since the count does not change.
		this.onPictureListener.setNestedOnPictureListener(new PicturesController.OnPictureListener() {
			public void onTaken(String imagePath) {
				PicturesBuilder.this.onPictureTaken(imagePath);
				PicturesBuilder.this.isValid();
			}

			public void onShown(String imagePath) {
				PicturesBuilder.this.isValid();
			}

			public void onRemoved(String imagePath) {
				PicturesBuilder.this.onPictureRemoved(imagePath);
				PicturesBuilder.this.isValid();
			}

			public void setNestedOnPictureListener(PicturesController.OnPictureListener onPictureListener) {
			}

			public void onUpdated(String imagePath, Map<String, Object> data) {
				PicturesBuilder.this.onPictureUpdated(imagePath, data);
			}
		});
		return this;
	}

	private void onPictureRemoved(String imagePath) {
		File takenFile = new File(imagePath);
		String value = takenFile.getName();
		// A missing key only logs a warning; the remove does nothing, but synchronize still
		// rewrites the property.
		if (!this.picturesData.containsKey(value)) {
			Log.w("Ralvilia", "PicturesBuilder:onRemove NOT FOUND");
		}
		this.picturesData.remove(value);
		synchronize();
	}

	private void onPictureTaken(String imagePath) {
		File takenFile = new File(imagePath);
		String value = takenFile.getName();
		ObjectContainer container = new ObjectContainer();
		container.value = value;
		container.data = new HashMap<String, Object>();
		// A new picture starts with empty data.
		this.picturesData.put(value, container);
		synchronize();

		// When sub-form fields are set, a newly taken picture opens straight into its edit form
		// with a fresh JobDraftBinderWire.
		if (this.subFormFields != null) {
			this.controller.openEditForm(imagePath, new JobDraftBinderWire());
		}
	}

	private void onPictureUpdated(String imagePath, Map<String, Object> data) {
		File takenFile = new File(imagePath);
		String path = takenFile.getName();
		ObjectContainer container = this.picturesData.get(path);
		if (container != null) {
			// Stores a shallow copy, so later changes to the caller's map do not reach the stored
			// data.
			container.data = new HashMap<String, Object>(data);
			synchronize();
		} else {
			Log.w("Ralvilia", "PicturesBuilder:onPictureUpdated NOT FOUND");
		}
	}

	private void synchronize() {
		// Sends a fresh list built from HashMap values, so list order follows the map, not the
		// order pictures were taken.
		this.wire.change(this.boundProperty, new ArrayList<ObjectContainer>(this.picturesData.values()));
	}

	public PicturesBuilder setLabelView(TextView labelView) {
		this.labelView = labelView;
		return this;
	}

	public Object getTag() {
        return this.view.getTag();
    }
    public int getRequestCode() {
		return this.requestCode;
	}

	/**
	 * resultCode is not checked. In crop mode the controller always gets null; otherwise it gets
	 * the result's data URI, or null when no intent came back.
	 */
	public void handleRequestCode(int resultCode, Intent resultData) {
		if (this.crop)
			this.controller.onPictureTaken(null);
		else if (resultData != null) {
			this.controller.onPictureTaken(resultData.getData());
		} else {
			this.controller.onPictureTaken(null);
		}
	}

	public boolean isValid() {
		int size = this.picturesData.keySet().size();
		// Example: with minimum 2 and maximum 3, one picture sets the label error and leaves the
		// button enabled. Three pictures clear the error and disable the button.
		boolean valid = size >= this.minimalNumberOfPictures;
		if ((!valid) && (this.labelView != null)) {
			this.labelView.setError(String.format(this.context.getString(R.string.picture_num_necessary),
					this.minimalNumberOfPictures));
		} else if ((valid) && (this.labelView != null)) {
			this.labelView.setError(null);
		}
		this.takePictureButton.setEnabled(size < this.maximumNumberOfPictures);
		return valid;
	}

	public View build(PictureFilter filter) {
		// The context is cast to Activity, so this component must be built from an Activity.
		this.controller = new PicturesController((Activity) this.context, this.holder, this.scrollView, this.onPictureInformationListener,
				this.onPictureListener, filter);
		if (this.subFormFields != null) {
			this.controller.setSubFormsFields(this.subFormFields, this.subFormMasterBuilder, new PicturesController.PictureAttributesHelper() {
				// Looks up attributes by file name and returns the stored data map itself, or null
				// for a picture not in picturesData.
				public Map<String, Object> getAttributesForFile(String bitmapPath) {
					File f = new File(bitmapPath);
					String key = f.getName();
					ObjectContainer container = PicturesBuilder.this.picturesData.get(key);
					if (container != null) {
						return container.data;
					}
					return null;
				}

			});
		}
		this.controller.setImageSize(this.imageSize);

		// Gives the controller the names of the pictures loaded by bindTo, so bindTo should come
		// before build.
		this.controller.refresh(this.picturesData.keySet());
		return this.view;
	}

	public void submit() {
		this.controller.confirmAll();
	}

	public PicturesBuilder setSubFormFields(List<Map<String, Object>> fields, FormDynamicBuilder masterBuilder) {
		this.subFormFields = fields;
		this.subFormMasterBuilder = masterBuilder;
		return this;
	}

	/**
	 * reset, hide, show, disable, enable and registerConditional do nothing for this component.
	 */
	public void reset() {
	}

	public void hide() {
	}

	public void show() {
	}

	public void disable() {
	}

	public void enable() {
	}

	public void registerConditional(Conditional conditional) {
	}
}

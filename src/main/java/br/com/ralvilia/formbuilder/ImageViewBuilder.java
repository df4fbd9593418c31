package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;

import java.io.File;
import java.util.Map;

/**
 * An image that stands for a signature. The activity result of its request code carries the new
 * image (NEW_IMAGE_PATH), whose file name goes to the bound property, and any follow-up form data
 * (FORM_DATA), which goes into the wire.
 */
public class ImageViewBuilder implements Component {

    private final BinderWire wire;
    private final ImageView imageView;
    private int requestCode;
    private String boundProperty;
    private Binder.Validator validator;
    private TextView labelView;

    public ImageViewBuilder(Context context, BinderWire wire, int layoutId) {
        this.wire = wire;
        // The layout's root must be an ImageView.
        this.imageView = (ImageView) LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * The image itself is set by the caller; nothing is copied into the view.
     */
    public ImageViewBuilder bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
        this.boundProperty = boundProperty;
        return this;
    }

    public ImageViewBuilder setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public ImageViewBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImageViewBuilder setOnClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
        return this;
    }

    /**
     * The validator gets the bound value, the image's file name, or null before one is taken.
     */
    public ImageViewBuilder setValidator(Binder.Validator validator) {
        this.validator = validator;
        return this;
    }

    public ImageViewBuilder setLabelView(TextView labelView) {
        this.labelView = labelView;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @SuppressWarnings("unchecked")
    public void handleRequestCode(int requestCode, Intent data) {
        String path = data.getStringExtra("NEW_IMAGE_PATH");
        if (path != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            if (boundProperty != null)
                wire.change(boundProperty, new File(path).getName());
        }
        Map<String, Object> formData = (Map<String, Object>) data.getSerializableExtra("FORM_DATA");
        if (formData != null)
            wire.updateFrom(formData);
        isValid();
    }

    public ImageView build() {
        return imageView;
    }

    @Override
    public boolean isValid() {
        if (validator == null || imageView.getVisibility() != View.VISIBLE)
            return true;
        Binder.ValidationError error = validator.validate(wire.valueOfAsString(boundProperty));
        if (labelView != null)
            labelView.setError(error == null ? null : error.getMessage());
        return error == null;
    }

    @Override
    public Object getTag() {
        return imageView.getTag();
    }

    @Override
    public void submit() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void show() {
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void disable() {
        imageView.setEnabled(false);
    }

    @Override
    public void enable() {
        imageView.setEnabled(true);
    }

    @Override
    public void registerConditional(Conditional conditional) {
    }
}

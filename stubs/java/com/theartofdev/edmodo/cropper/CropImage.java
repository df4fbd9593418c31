package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Android Image Cropper (not served here): builds the request that starts
 * CropImageActivity, whose result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_OUTPUT_URI = "CROP_IMAGE_OUTPUT_URI";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_ASPECT_Y";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_FIX_ASPECT_RATIO";

    private CropImage() {
    }

    /** A request whose source image the user picks when the activity starts. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static final class ActivityBuilder {
        private Uri outputUri;
        private int aspectX = 1;
        private int aspectY = 1;
        private boolean fixAspectRatio;

        ActivityBuilder() {
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            this.outputUri = outputUri;
            return this;
        }

        /**
         * Unlike Android Image Cropper, whose setAspectRatio also turns fixAspectRatio on, this
         * stub leaves that flag as setFixAspectRatio left it, false unless set.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectX = aspectRatioX;
            this.aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_OUTPUT_URI, outputUri)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY)
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}

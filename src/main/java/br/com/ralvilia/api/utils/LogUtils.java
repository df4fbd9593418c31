/*
 * Thin static wrappers around android.util.Log that fix the tag to Constants.LOG_TAG, with one
 * method per level: debug, info, error and warning.
 */
package br.com.ralvilia.api.utils;

import android.util.Log;

import br.com.ralvilia.app.Constants;

/**
 * Logging helpers writing under the app's log tag.
 */
public class LogUtils {

    public static final void LOGD(final String message) {
        Log.d(Constants.LOG_TAG, message);
    }

    public static final void LOGI(final String message) {
        Log.i(Constants.LOG_TAG, message);
    }

    public static final void LOGE(final String message) {
        Log.e(Constants.LOG_TAG, message);
    }

    public static final void LOGW(final String message) {
        Log.w(Constants.LOG_TAG, message);
    }
}

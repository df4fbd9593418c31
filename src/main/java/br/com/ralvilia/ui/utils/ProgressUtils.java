/*
 * Swaps between a progress view and a content view, keeping exactly one of them visible.
 */
package br.com.ralvilia.ui.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class ProgressUtils {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(final Context context, final boolean show, final View progressView, final View contentView) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}

package br.com.ralvilia.ui.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Fills text views found with findViewById, which returns a plain View.
 */
public class ViewUtils {

    public static void setText(View view, String text) {
        ((TextView) view).setText(text);
    }

    /**
     * With hideIfEmpty, a null or empty text hides the view and any other text shows it.
     */
    public static void setText(View view, String text, boolean hideIfEmpty) {
        setText(view, text);
        if (hideIfEmpty) {
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}

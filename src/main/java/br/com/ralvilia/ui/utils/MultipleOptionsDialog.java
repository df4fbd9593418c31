/*
 * Builds a dialog from caller-added buttons and separators inside an inflated container. The
 * builder and container exist from construction. Each addButton or addSeparator call appends its
 * view at once, and show() creates the AlertDialog from the builder and displays it.
 */
package br.com.ralvilia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.ralvilia.base.R;

import java.util.ArrayList;
import java.util.List;

public class MultipleOptionsDialog {
    private final Activity activity;
    private final String title;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LinearLayout view;

    private final List<Button> buttons = new ArrayList<Button>();

    public MultipleOptionsDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        prepareView();
    }

    public void prepareView() {
        this.builder = new AlertDialog.Builder(activity);
        this.builder.setTitle(title);

        this.view = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.multiple_options_dialog, null);
        this.builder.setView(this.view);

    }

    /**
     * The default handler only dismisses the dialog.
     */
    public MultipleOptionsDialog addButton(String text) {
        return this.addButton(text, new OnDialogButtonClickListener() {
            @Override
            public void onClick(View view, AlertDialog dialog) {
                dialog.dismiss();
            }
        }, null);
    }

    public MultipleOptionsDialog addButton(String text, OnDialogButtonClickListener listener) {
        return this.addButton(text, listener, null);
    }

    public MultipleOptionsDialog addButton(String text, final OnDialogButtonClickListener listener, Customizer customizer) {
        final Button button = new Button(activity);
        button.setText(text);
        // `dialog` is read when the button is clicked, so it refers to the dialog created by the
        // latest show().
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view, dialog);
            }
        });

        // The customizer runs before the button is added, so it can change the button's text,
        // style or layout params.
        if (customizer != null)
            customizer.customize(button);

        this.view.addView(button);
        return this;
    }

    public MultipleOptionsDialog addSeparator() {
        View v = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        params.setMargins(5, 25, 25, 5);
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.LTGRAY);
        this.view.addView(v);
        return this;
    }

    public void show() {
        this.dialog = this.builder.create();
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        this.dialog.show();
    }

    public interface Customizer {
        void customize(Button button);
    }

    /**
     * Gets the clicked button and the shown dialog, so the handler can choose whether to dismiss
     * it.
     */
    public interface OnDialogButtonClickListener {
        void onClick(View button, AlertDialog dialog);
    }
}

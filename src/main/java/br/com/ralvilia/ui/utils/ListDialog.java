/*
 * Single-choice list dialog over Option items that reports the tapped option to a listener. The
 * constructor inflates the container. build() must run next to fill the adapter, add the negative
 * button and create the dialog, and show() then displays it. ArrayAdapter labels each row with the
 * item's toString.
 */
package br.com.ralvilia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import br.com.ralvilia.base.R;
import br.com.ralvilia.formbuilder.Option;

import java.util.List;

public class ListDialog {
    private final Activity activity;
    private final String title;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private LinearLayout view;

    private OnSelectListener listener;
    private String positiveText;
    private String negativeText;

    private final List<Option> options;

    public ListDialog(Activity activity, String title, List<Option> options) {
        this.activity = activity;
        this.title = title;
        // The list is stored as given and copied into the adapter only when build() runs, so
        // changes made before build() show up in the dialog.
        this.options = options;
        prepareView();
    }

    public ListDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }


    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }


    public void prepareView() {
        this.builder = new AlertDialog.Builder(activity);
        this.builder.setTitle(title);

        this.view = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.multiple_options_dialog, null);
        this.builder.setView(this.view);
    }


    public void build() {
        final ArrayAdapter<Option> arrayAdapter = new ArrayAdapter<Option>(activity, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(this.options);


        // Items added through setAdapter close the dialog after the listener returns. With no
        // listener, a tap only closes the dialog.
        this.builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // `which` is the adapter position, which follows the order of the options list.
                final Option option = arrayAdapter.getItem(which);

                if (listener != null)
                    listener.onSelected(option, dialog);
            }
        });

        if (negativeText != null) {
            this.builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        this.dialog = this.builder.create();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * build() must have run first; until then dialog is null.
     */
    public void show() {
        this.dialog.show();
    }

    public interface OnSelectListener {
        void onSelected(Option option, DialogInterface dialog);
    }
}

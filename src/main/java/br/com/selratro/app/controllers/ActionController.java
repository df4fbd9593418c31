package br.com.selratro.app.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import br.com.selratro.app.R;

import java.util.HashMap;
import java.util.UUID;

/**
 * Shows a yes/no dialog and, on yes, hands the listener this controller's UUID and an empty data
 * map; perform sends the same callback without asking. The UUID is made once per instance, so
 * every callback from one controller carries the same id.
 */
public class ActionController {
  private final Activity activity;
  private final String uuid;
  private OnActionListener listener;

  public ActionController(Activity activity) {
    this.activity = activity;
    this.uuid = UUID.randomUUID().toString();
  }

  public void setOnActionListener(OnActionListener listener) {
    this.listener = listener;
  }

  @SuppressLint({"SimpleDateFormat", "InflateParams"})
  public void openConfirmDialog(String title) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setTitle(title);

    builder.setPositiveButton(activity.getString(R.string.yes), null);
    builder.setNegativeButton(activity.getString(R.string.no), null);
    View verticalView = this.activity.getLayoutInflater().inflate(R.layout.job_action_dialog, null);
    builder.setView(verticalView);

    final AlertDialog dialog = builder.create();
    // Touching outside cannot close the dialog, so the buttons or Back must be used.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {

        // Buttons exist only once the dialog is showing, which is why the lookup happens in
        // onShow. Replacing the builder's null handlers here stops a tap from dismissing the
        // dialog on its own.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            HashMap<String, String> data = new HashMap<>();
            // With no listener set, a yes tap does nothing and the dialog stays open; only no
            // closes it then.
            if (ActionController.this.listener != null) {
              ActionController.this.listener.onPerform(ActionController.this.uuid, data);
              dialog.dismiss();
            }
          }
        });

        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
      }
    });

    dialog.show();
  }

  /**
   * Skips the dialog entirely. With no listener the call does nothing.
   */
  public void perform() {
    HashMap<String, String> data = new HashMap<>();
    if (this.listener != null) {
      this.listener.onPerform(ActionController.this.uuid, data);
    }
  }

  public interface OnActionListener {
    void onPerform(String uuid, HashMap<String, String> data);
  }
}

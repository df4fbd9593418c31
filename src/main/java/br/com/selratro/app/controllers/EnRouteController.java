package br.com.selratro.app.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralvilia.utils.DateUtils;
import br.com.selratro.app.R;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Shows a yes/no dialog confirming the start of travel and, on yes, calls the listener with this
 * controller's fixed UUID, the current time and an empty data map. It follows the check-in
 * dialog's pattern without any input: only the intro text is set from code, and the UUID stays the
 * same for every call from one instance.
 */
public class EnRouteController {
  private final Activity activity;
  private final String uuid;
  private OnEnRouteInListener listener;

  private EditText mEditText;

  public EnRouteController(Activity activity) {
    this.activity = activity;
    this.uuid = UUID.randomUUID().toString();
  }

  public void setOnEnRouteInListener(OnEnRouteInListener listener) {
    this.listener = listener;
  }

  @SuppressLint({"SimpleDateFormat", "InflateParams"})
  public void openConfirmDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setTitle(activity.getString(R.string.confirm_in_route_start));

    builder.setPositiveButton(activity.getString(R.string.yes), null);
    builder.setNegativeButton(activity.getString(R.string.no), null);
    View verticalView = this.activity.getLayoutInflater().inflate(R.layout.job_enroute_dialog, null);
    builder.setView(verticalView);

    // The lookup uses the id txt_checkin_intro, so job_enroute_dialog must define that view.
    // Otherwise findViewById returns null and setText throws.
    TextView introView = (TextView) verticalView.findViewById(R.id.txt_checkin_intro);
    introView.setText(this.activity.getString(R.string.please_confirm_in_route_start));

      final AlertDialog dialog = builder.create();
      // Outside touches cannot close the dialog.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {

          // Buttons are looked up after show and get new click listeners, so yes closes the dialog
          // only after the listener ran. With no listener, the dialog stays open.
          Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
          positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (EnRouteController.this.listener != null) {
                HashMap<String, String> data = new HashMap<>();
                // The timestamp is taken per tap, so the date reflects when yes was pressed, not
                // when the dialog opened.
                Date now = DateUtils.now();
                EnRouteController.this.listener.enRoute(EnRouteController.this.uuid, now, data);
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

  public interface OnEnRouteInListener {
    void enRoute(String uuid, Date date, HashMap<String, String> data);
  }
}

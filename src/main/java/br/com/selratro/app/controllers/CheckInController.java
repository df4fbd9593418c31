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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Asks the user to confirm a check-in, optionally requiring a vehicle km reading, and gives the
 * listener this controller's fixed UUID, the current time and a data map. The map holds
 * check_in.hour as HH:mm of that same time, and check_in.km as the typed text, or "N/A" when km is
 * not asked. askForKm is fixed at construction and decides both the dialog's wording and whether
 * an empty field blocks confirmation.
 */
public class CheckInController {
  private final Activity activity;
  private final String uuid;
  private final boolean askForKm;
  private OnCheckedInListener listener;
  private TextView mCheckInHour;
  private EditText mEditText;

  public CheckInController(Activity activity, boolean askForKm) {
    this.activity = activity;
    this.uuid = UUID.randomUUID().toString();
    this.askForKm = askForKm;
  }

  public void setOnCheckedInListener(OnCheckedInListener listener) {
    this.listener = listener;
  }

  @SuppressLint({"SimpleDateFormat", "InflateParams"})
  public void openConfirmDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setTitle(activity.getString(R.string.confirma_seu_checkin));

    builder.setPositiveButton(activity.getString(R.string.yes), null);
    builder.setNegativeButton(activity.getString(R.string.no), null);
    View verticalView = this.activity.getLayoutInflater().inflate(R.layout.carglass_job_checkin_dialog, null);
    builder.setView(verticalView);

    // The field is kept in a member so the click handler can read it later. It is looked up even
    // when it will be hidden, and in that case its text is not put in the data.
    mEditText = (EditText) verticalView.findViewById(R.id.edit_text_job_checkin_km);
    TextView introView = (TextView) verticalView.findViewById(R.id.txt_checkin_intro);

    if(askForKm) {
      mEditText.setVisibility(View.VISIBLE);
      introView.setText(this.activity.getString(R.string.confirme_chega_ao_destino_km_veiculo));
    } else {
      mEditText.setVisibility(View.GONE);
      introView.setText(this.activity.getString(R.string.confirme_chega_ao_destino));
    }

    final AlertDialog dialog = builder.create();
    // Outside touches cannot dismiss the dialog, so only the buttons or Back close it.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {

        // The click handler is set after show and replaces the builder's null one, so a rejected
        // tap leaves the dialog open for correction.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final String km = mEditText.getText().toString();

            // Only emptiness is checked, so any non-empty text such as "12a" passes as the km
            // value. With askForKm off, an empty field is accepted.
            if (askForKm && km.length() == 0) {
              mEditText.setError(CheckInController.this.activity.getString(R.string.informe_km));
            } else {
              // With no listener set, the tap does nothing and the dialog stays open.
              if (CheckInController.this.listener != null) {

                HashMap<String, String> data = new HashMap<>();
                // One instant feeds both the hour string and the Date passed on, formatted in the
                // default time zone. For example, 14:05:59 becomes "14:05", while the Date keeps
                // the seconds.
                Date now = DateUtils.now();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                String checkinHour = sdf.format(now);
                data.put("check_in.hour", checkinHour);

                if(askForKm) {
                  data.put("check_in.km", km);
                } else {
                  data.put("check_in.km", "N/A");
                }

                CheckInController.this.listener.checkedIn(CheckInController.this.uuid, now, data);
                dialog.dismiss();
              }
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

  public interface OnCheckedInListener {
    void checkedIn(String uuid, Date date, HashMap<String, String> data);
  }
}

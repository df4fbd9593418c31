/*
 * Shows a yes/no dialog asking to confirm the start of work and, on confirmation, reports a start
 * event to a registered listener. A random UUID is created once at construction, so every
 * confirmation from the same instance passes that same value, together with the current Date and a
 * small map holding the start hour. setOnStartedListener has to be called before the user
 * confirms, because the confirm handler acts only when a listener is present.
 */
package br.com.selratro.app.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralvilia.utils.DateUtils;
import br.com.selratro.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Requires: UI Thread
 *
 */
public class StartController {

    private final Activity activity;
    private OnStartedListener listener;
    private TextView mStartedHour;
    private EditText mEditText;

    /**
     * Created once in the constructor, so repeated confirmations from one controller all report
     * the same identifier.
     */
    private final String uuid;

    public interface OnStartedListener {
        void started(String uuid, Date date, HashMap<String, String> formData);
    }


    public StartController(Activity activity) {
        this.activity = activity;
        uuid = UUID.randomUUID().toString();
    }

    public void setOnStartedListener(OnStartedListener listener) {
        this.listener = listener;
    }

    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    public void openConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.confirma_inicio_atendimento));

        // Null click listeners here are replaced in onShow. Buttons given listeners through the
        // builder would dismiss the dialog on every click.
        builder.setPositiveButton(activity.getString(R.string.yes), null);
        builder.setNegativeButton(activity.getString(R.string.no), null);

        View view = activity.getLayoutInflater().inflate(R.layout.carglass_job_checkin_dialog, null);
        builder.setView(view);

        mEditText = (EditText) view.findViewById(R.id.edit_text_job_checkin_km);
        TextView txtCheckinIntro = (TextView) view.findViewById(R.id.txt_checkin_intro);
        // The inflated layout's number input is hidden, so only the intro text shows beneath the
        // title.
        mEditText.setVisibility(View.GONE);
        txtCheckinIntro.setText(activity.getString(R.string.confirme_inicio_dos_trabalhos));

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface _dialog) {
                // The dialog's buttons exist only once it is shown, so they are wired here, and
                // this handler decides when to dismiss.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> data = new HashMap<>();

                        // With no listener set, the click does nothing and the dialog stays open.
                        if (listener != null) {
                            Date date = DateUtils.now();
                            // Formats the moment as 24-hour time, e.g. 14:05 for five past two in
                            // the afternoon. The full Date is passed to the listener separately.
                            data.put("started_at.hour", new SimpleDateFormat("HH:mm").format(date));
                            listener.started(uuid, date, data);
                            dialog.dismiss();
                        }

                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
}

/*
 * Opens dialogs that create or edit time records for a route, sends the form data to the
 * time-record service on a background task, and reports results to a listener on the UI thread.
 * Each dialog builds its form through getTimeRecordForm, which replaces the shared form and
 * binder-wire fields, so click handlers read whatever the last opened dialog set up. A valid
 * confirmation calls createTimeRecord or updateTimeRecord, and both run their service call inside
 * AsyncExecutor. An UnprocessableEntityException is turned into an ErrorMessage for the listener,
 * while other exceptions end up in AsyncExecutor and are shown as a connection error dialog.
 */
package br.com.selratro.app.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import br.com.ralvilia.api.exceptions.UnprocessableEntityException;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.TimeRecord;
import br.com.ralvilia.api.services.TimeRecordsService;
import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.formbuilder.Form;
import br.com.ralvilia.formbuilder.FormBuilder;
import br.com.ralvilia.ui.utils.AsyncTaskWithProgressDialog;
import br.com.ralvilia.ui.utils.SimpleDialog;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.selratro.app.R;
import br.com.selratro.app.controllers.utils.HashMapBinderWire;
import br.com.selratro.app.custom.PragForm;
import br.com.selratro.app.custom.Workflows;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TimeRecordController {

    private final Activity activity;
    private TimeRecordListener timeRecordListener;
    private TimeRecordsService timeRecordsService;
    /**
     * Replaced on each dialog open. Handlers read this field and not a captured local, so opening
     * another dialog changes what an earlier one validates and submits.
     */
    private Form mTimeRecordForm;
    private HashMapBinderWire mHashMapBinderWire;
    private final UserContext userContext;
    private final Route route;

    public TimeRecordController(Activity activity, UserContext userContext, TimeRecordsService timeRecordsService, TimeRecordListener timeRecordListener,  Route route) {
        this.activity = activity;
        this.userContext = userContext;
        this.timeRecordsService = timeRecordsService;
        this.timeRecordListener = timeRecordListener;
        this.route = route;
    }

    public void openNewTimeRecordDialog(){
        final LinearLayout layout = (LinearLayout) activity.
                getLayoutInflater().inflate(R.layout.multiple_options_dialog, null);

        // Must run before the handlers below read mHashMapBinderWire, because it creates that
        // wire.
        mTimeRecordForm = getTimeRecordForm(layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);

        // Null listeners are replaced in onShow, so an invalid form keeps the dialog open instead
        // of closing it automatically.
        builder.setPositiveButton("Confirmar", null);
        builder.setNegativeButton("Cancelar", null);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface idialog) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mTimeRecordForm.isValid()) {
                            // Copies the bound values, so adding route_id leaves the wire's own
                            // map unchanged, e.g. reason, start_hour and end_hour plus route_id.
                            Map<String, Object> data = new HashMap<>(mHashMapBinderWire.getData());
                            data.put("route_id", route.getId());
                            // The dialog is passed along so that it is dismissed only after the
                            // service call succeeds. On an error it stays open.
                            createTimeRecord(data, idialog);
                        }
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    public void openEditTimeRecordDialog(final TimeRecord timeRecord) {
        LinearLayout layout = (LinearLayout) activity.
                getLayoutInflater().inflate(R.layout.multiple_options_dialog, null);

        // The new form is prefilled from the record's stored form data.
        mTimeRecordForm = getTimeRecordForm(layout, timeRecord);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setCancelable(false);

        // Wired through the builder, so the dialog closes after this click whether or not the form
        // is valid. The update result reaches the caller only through the listener.
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (mTimeRecordForm.isValid()) {

                    // Passes the wire's live map, not a copy, and adds no route_id.
                    updateTimeRecord(mHashMapBinderWire.getData(), timeRecord);

                }
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * The action runs on AsyncExecutor's background thread and takes the account name and auth
     * token from the user context on each call. On success a UI-thread step dismisses the dialog,
     * clears the form field and hands the new record to the listener.
     */
    private void createTimeRecord(final Map<String, Object> data, final DialogInterface idialog) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final TimeRecord newTimeRecord = timeRecordsService.create(userContext.getAccount().getName(), userContext.getUser().getAuthToken(), data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            idialog.dismiss();
                            mTimeRecordForm = null;
                            timeRecordListener.onTimeRecordCreated(newTimeRecord);
                        }
                    });
                } catch (UnprocessableEntityException e) {
                    // Validation rejections go to the listener, and the dialog is not dismissed.
                    handleUnprocessableEntity(e);
                }
            }
        });
    }

    /**
     * Same flow as createTimeRecord, addressed by the existing record's id. No dialog is dismissed
     * here, because the edit dialog has already closed.
     */
    private void updateTimeRecord(final Map<String, Object> data, final TimeRecord timeRecord) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final TimeRecord newTimeRecord = timeRecordsService.update(userContext.getAccount().getName(), userContext.getUser().getAuthToken(), timeRecord.getId(), data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeRecordListener.onTimeRecordUpdated(newTimeRecord);
                        }
                    });
                } catch (UnprocessableEntityException e) {
                    handleUnprocessableEntity(e);
                }
            }
        });
    }


    /**
     * Each call starts a new AsyncExecutor whose progress dialog text comes from a string
     * resource. Exceptions the action does not catch are reported in onPostExecute.
     */
    private void execute(Runnable action) {
        new AsyncExecutor(activity, activity.getString(R.string.please_wait_registering_pause), action).execute();
    }

    /**
     * Builds a fresh empty wire on every call, merges the record's form data into it when editing,
     * then binds the layout to the wire so that input changes are written into its map. Three
     * fields are added under the keys reason, start_hour and end_hour, and the Form returned by
     * submit is what the dialogs validate.
     */
    private Form getTimeRecordForm(LinearLayout layout, TimeRecord timeRecord) {
        mHashMapBinderWire = new HashMapBinderWire(new HashMap<String, Object>());
        if (timeRecord != null) {
            mHashMapBinderWire.updateFrom(timeRecord.getFormData());
            Log.d("Ralvilia", "formdata=" + mHashMapBinderWire.getData());
        }
        
        Binder binder = new Binder(layout, mHashMapBinderWire);
        FormBuilder formBuilder = new FormBuilder(activity, binder);
        PragForm form = new PragForm(activity, userContext, mHashMapBinderWire, layout, formBuilder);
        form.combo("Motivo", "reason", "pause_reasons");
        form.time("Hora início", "start_hour");
        form.time("Hora fim", "end_hour");

        return form.submit("Execucão", "FINALIZAR", Workflows.WorkflowEventsNames.FINISH.event());
    }

    /**
     * The callbacks this class invokes are all posted through runOnUiThread, so implementations
     * may touch views.
     */
    public static interface TimeRecordListener {
        void onTimeRecordError(ErrorMessage result);

        void onTimeRecordException(Exception e);

        void onTimeRecordDeleted(TimeRecord timeRecord);

        void onTimeRecordUpdated(TimeRecord timeRecord);

        void onTimeRecordCreated(TimeRecord timeRecord);
    }


    /**
     * Runs on the background thread. It reads the error response body as UTF-8 and maps its JSON
     * onto ErrorMessage, so a body such as {"message":"text"} makes getMessage() return that text.
     */
    private void handleUnprocessableEntity(UnprocessableEntityException e) {
        try {
            String body = CharStreams.toString(new InputStreamReader(e.getResponse().getBody().in(), Charsets.UTF_8));
            final ErrorMessage errorMessage = new Gson().fromJson(body, ErrorMessage.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeRecordListener.onTimeRecordError(errorMessage);
                }
            });
        } catch (final IOException ex) {
            // If the body cannot be read, the listener receives the IOException and the original
            // exception is passed to WatchDog.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeRecordListener.onTimeRecordException(ex);
                }
            });
            WatchDog.seeIt(e);
        }
    }

    /**
     * Gson fills the message field by its name from the error body.
     */
    public class ErrorMessage {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    class AsyncExecutor extends AsyncTaskWithProgressDialog<Void, Void, Void> {
        private final Runnable action;
        /**
         * Set on the background thread in doInBackground and read in onPostExecute, which
         * AsyncTask runs afterwards on the UI thread.
         */
        private Exception error = null;

        public AsyncExecutor(Context context, String msg, Runnable action) {
            super(context, msg);
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Catches whatever the action lets through, such as service failures other than
                // UnprocessableEntityException, so the task still completes normally.
                action.run();
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (error != null) {
                WatchDog.seeIt(error);
                // Every stored error is logged to WatchDog and shown with the same connectivity
                // message, whatever its actual type.
                new SimpleDialog(activity, activity.getString(R.string.error_title), activity.getString(R.string.sorry_you_have_to_be_connected)).show();
            }
        }
    }
}

package br.com.selratro.app.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.services.RoutesService;
import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.formbuilder.Form;
import br.com.ralvilia.formbuilder.FormBuilder;
import br.com.ralvilia.ui.utils.AsyncTaskWithProgressDialog;
import br.com.ralvilia.ui.utils.ConfirmDialog;
import br.com.ralvilia.ui.utils.SimpleDialog;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.selratro.app.R;
import br.com.selratro.app.controllers.utils.HashMapBinderWire;
import br.com.selratro.app.custom.PragForm;
import br.com.selratro.app.custom.Workflows;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives starting and finishing one route. It asks for confirmation, then calls RoutesService off
 * the UI thread behind a progress dialog and hands the refreshed route to the listener on the UI
 * thread. When the account enables route signatures, starting needs a signature form instead of a
 * plain confirm. The activity must then forward its results to handleRequestCode, whose stored
 * code unlocks the start. Finishing asks twice, and service failures are caught in the task and
 * shown as a connection error instead of reaching the listener.
 */
public class RouteController {
  private final Activity activity;
  private final UserContext userContext;
  private final Route route;
  private OnUpdatedListener listener;
  private HashMapBinderWire mHashMapBinderWire;
  /**
   * Stays 0 until the signature form takes a result in handleRequestCode, and again once a start
   * used it. performStartWithSignature uses 0 to mean "not signed yet".
   */
  private int requestCode = 0;
  private final RoutesService routesService;
  private Form mSignatureForm;

  public RouteController(
      Activity activity, UserContext userContext, Route route, RoutesService routesService) {
    this.activity = activity;
    this.userContext = userContext;
    this.route = route;
    this.routesService = routesService;
  }

  public void setOnStartedListener(OnUpdatedListener listener) {
    this.listener = listener;
  }

  public void openStartDialog() {
    // The signature flag falls back to false, so accounts without it get the plain confirm and
    // start with an empty data map.
    if(!userContext.getAccount().isFeatureEnabled("feature.route_signature", false)) {
      new ConfirmDialog(activity, activity.getString(R.string.confirm_route_start))
          .whenPositive(
              new ConfirmDialog.ConfirmAction() {
                @Override
                public void doThat() {
                  performStart(new HashMap<String, String>());
                }
              })
          .show();
    } else {
      setupSignatureFormDialog();
    }
  }

  /**
   * The code is stored only when the signature form takes the result.
   */
  public boolean handleRequestCode(int requestCode, Intent data) {
    // mSignatureForm is set only by setupSignatureFormDialog, so this must not be called before
    // the signature dialog was opened.
    boolean handled = mSignatureForm.handleRequestCode(requestCode, data);
    if (handled) this.requestCode = requestCode;
    return handled;
  }

  private void setupSignatureFormDialog() {
    LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.multiple_options_dialog, null);
    // Building the form also creates a new binder wire, so each opening of the dialog starts with
    // an empty data map.
    mSignatureForm = getSignatureForm(view);

    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

    dialog.setView(view);
    dialog.setCancelable(false);
    dialog.setPositiveButton("Estou ciente", null);

    dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    final AlertDialog alert = dialog.create();
    alert.show();
    // Set after show, so a tap before signing leaves the dialog open.
    alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissal is decided before performStartWithSignature runs, because that call resets
        // requestCode to 0. Without a signature the dialog stays open and the warning shows on top
        // of it.
        if (requestCode != 0) alert.dismiss();
        performStartWithSignature();
      }
    });
  }

  public void performStartWithSignature() {
      // A request code of 0 means no signature result has been handled yet
      if(requestCode == 0) {
      new SimpleDialog(activity, "Ops", "Por favor, assine antes de confirmar").show();
    } else {
      // The start sends what the signature brought into the wire.
      Map<String, String> data = new HashMap<>();
      // Values become strings through String.valueOf, so a null value is sent as "null".
      for (Map.Entry<String, Object> entry : mHashMapBinderWire.getData().entrySet()) {
        data.put(entry.getKey(), String.valueOf(entry.getValue()));
      }
      // Resetting before the start means another start needs a new signature result.
      requestCode = 0;
      performStart(data);
    }
  }

  private Form getSignatureForm(LinearLayout formContainer) {
    this.mHashMapBinderWire = new HashMapBinderWire(new HashMap<>());
    // The shared user context is pointed at this route before the form is built from it.
    userContext.setRoute(route);

    return signatureForm(activity, userContext, mHashMapBinderWire, formContainer);
  }

  private Form signatureForm(final Context context, final UserContext userContext, final BinderWire binderWire, LinearLayout formContainer) {
    PragForm form = new PragForm(
        context,
        userContext,
        binderWire,
        formContainer,
        new FormBuilder(context, new Binder(formContainer, binderWire)));

    String title = "";

    // The text flag falls back to true, so the long notice shows unless the account turns it off.
    // In that case the signature gets an empty title.
    if(this.userContext.getAccount().isFeatureEnabled("feature.route_signature_text", true)) {
      title = "Estou ciente da obrigação do uso dos Epi’s e das penalidades que serão aplicadas no descumprimento desta.";
    }

    form.signature(title, "route-signature");

    return form.submit("Execucão", "FINALIZAR", Workflows.WorkflowEventsNames.FINISH.event());
  }

  public void openFinishDialog() {
    // Two confirms in a row guard the finish. Declining either one sends nothing, and a finish
    // from here always carries an empty data map.
    new ConfirmDialog(activity, activity.getString(R.string.confirm_route_finish))
        .whenPositive(
            new ConfirmDialog.ConfirmAction() {
              @Override
              public void doThat() {
                new ConfirmDialog(
                        activity, activity.getString(R.string.confirm_route_finish_again))
                    .whenPositive(
                        new ConfirmDialog.ConfirmAction() {
                          @Override
                          public void doThat() {
                            performFinish(new HashMap<String, String>());
                          }
                        })
                    .show();
              }
            })
        .show();
  }

  public void performStart(final Map<String, String> data) {
    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            // This runs on the task's background thread, where the service call blocks. Any
            // exception escapes to doInBackground, which keeps it for onPostExecute, and the
            // listener is then never called.
            final Route refreshRoute =
                routesService.start(
                    userContext.getAccount().getName(),
                    userContext.getUser().getAuthToken(),
                    route.getId(),
                    data);

            if (listener != null) {
              // The callback is posted to the UI thread instead of running on the background one.
              // Without a listener, the refreshed route is dropped.
              activity.runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      // The listener gets the same map that was sent to the service.
                      listener.started(refreshRoute, data);
                    }
                  });
            }
          }
        };

    RouteAsyncTaskWithProgressDialog task =
        new RouteAsyncTaskWithProgressDialog(
            activity,
            activity.getString(R.string.please_waiting_updating_the_route),
            runnable);

    task.execute();
  }

  public void performFinish(final Map<String, String> data) {
    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            final Route refreshRoute =
                routesService.finish(
                    userContext.getAccount().getName(),
                    userContext.getUser().getAuthToken(),
                    route.getId(),
                    data);

            // As with start, the finished callback reaches the UI thread only if the service call
            // returned without throwing.
            if (listener != null) {
              activity.runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      listener.finished(refreshRoute, data);
                    }
                  });
            }
          }
        };

    RouteAsyncTaskWithProgressDialog task =
        new RouteAsyncTaskWithProgressDialog(
            activity,
            activity.getString(R.string.please_waiting_updating_the_route),
            runnable);

    task.execute();
  }

  public interface OnUpdatedListener {
    void started(Route route, Map<String, String> data);

    void finished(Route route, Map<String, String> data);
  }

  /**
   * Runs one Runnable in doInBackground and keeps any exception it throws. The error is reported
   * on the UI thread after the base class's post-execute step.
   */
  class RouteAsyncTaskWithProgressDialog
      extends AsyncTaskWithProgressDialog<Void, Void, Void> {

    private Exception error;
    private final Runnable action;

    public RouteAsyncTaskWithProgressDialog(Context context, String message, Runnable action) {
      super(context, message);
      this.error = null;
      this.action = action;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        // Catching Exception keeps a service or network failure from ending the background work
        // abruptly. Errors are not caught here.
        this.action.run();
      } catch (Exception e) {
        this.error = e;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // Only failures surface here; on success the listener callback was already posted from the
      // background step.
      if (this.error != null) {
        WatchDog.seeIt(this.error);
        // Every failure shows the same connection message, whatever its cause; the exception
        // itself goes only to WatchDog.
        new SimpleDialog(
                activity,
                activity.getString(R.string.error_title),
                activity.getString(R.string.sorry_you_have_to_be_connected))
            .show();
      }
    }
  }
}

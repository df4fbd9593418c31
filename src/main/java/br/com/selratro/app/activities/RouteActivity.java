/*
 * Shows the first route the server returns, with its time records in a list, and lets the user
 * start, finish or pause that route and remove records. onCreate builds the REST service proxies,
 * wires the buttons and pull-to-refresh, creates the list adapter and then calls fetchRoute.
 * fetchRoute asks for the routes on a background thread and posts the first one to onRouteFetched
 * on the UI thread. onRouteFetched replaces the route, its workflow, both controllers and the list
 * contents, and updateUiState then sets the buttons and time labels. A created or deleted time
 * record leads to a new fetch, while route start and finish callbacks store the state locally and
 * refresh the screen without asking the server.
 */
package br.com.selratro.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.TimeRecord;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.services.RoutesService;
import br.com.ralvilia.api.services.TimeRecordsService;
import br.com.ralvilia.api.utils.ApiRestAdapter;
import br.com.ralvilia.ui.utils.AsyncTaskWithProgressDialog;
import br.com.ralvilia.ui.utils.ConnectivityUtils;
import br.com.ralvilia.ui.utils.MultipleOptionsDialog;
import br.com.ralvilia.ui.utils.SimpleDialog;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.ralvilia.utils.DateUtils;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseJobActivity;
import br.com.selratro.app.controllers.RouteController;
import br.com.selratro.app.controllers.TimeRecordController;

import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.StringExtractor;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own list click listener and time-record listener, so the same instance is
 * passed to the list view and to TimeRecordController.
 */
public class RouteActivity extends AppBaseJobActivity implements AdapterView.OnItemClickListener, TimeRecordController.TimeRecordListener {

    /**
     * Backing list handed to the adapter in createList; updateList changes its contents in place,
     * so the adapter always keeps a reference to this same object.
     */
    private List<TimeRecord> timeRecords = new ArrayList<>();
    private FunDapter<TimeRecord> mListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Route mRoute;
    /**
     * mRouteWorkflow and both controllers stay null until the first successful fetch and are
     * rebuilt on every later one.
     */
    private JobsActivity.RouteWorkflow mRouteWorkflow;
    private RouteController mRouteController;

    private ListView listRecordsView;

    private Button mPauseStartRoute;
    private Button mStartFinishRoute;

    private TextView mRouteStartedAt;
    private TextView mRouteFinishedAt;

    private RoutesService mRoutesService;

    private TimeRecordsService mTimeRecordsService;
    private TimeRecordController mTimeRecordController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        mRoutesService = ApiRestAdapter.get(this, getUserContext()
                .getUser()
                .getEndpoint())
                .create(RoutesService.class);

        listRecordsView = (ListView) findViewById(R.id.list_results);
        listRecordsView.setVisibility(View.VISIBLE);
        listRecordsView.setOnItemClickListener(this);

        mPauseStartRoute = (Button) findViewById(R.id.btn_pause_restart_route);
        // Both buttons start disabled because their click handlers use the workflow and
        // controllers, which exist only after onRouteFetched; updateUiState enables them
        // afterwards.
        mPauseStartRoute.setEnabled(false);

        mStartFinishRoute = (Button) findViewById(R.id.btn_start_finish_route);
        mStartFinishRoute.setEnabled(false);

        mRoutesService = ApiRestAdapter.get(RouteActivity.this,
                getUserContext().getUser().getEndpoint())
                .create(RoutesService.class);

        mTimeRecordsService = ApiRestAdapter.get(RouteActivity.this,
                getUserContext().getUser().getEndpoint())
                .create(TimeRecordsService.class);

        mRouteStartedAt = (TextView) findViewById(R.id.route_started_at);
        mRouteFinishedAt = (TextView) findViewById(R.id.route_finished_at);

        mPauseStartRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeRecordController.openNewTimeRecordDialog();
            }
        });

        mStartFinishRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting is checked first, so only one dialog opens; if the route can neither
                // start nor finish, the click does nothing.
                if (mRouteWorkflow.shouldStart()) {
                    mRouteController.openStartDialog();
                } else if (mRouteWorkflow.canFinish()) {
                    mRouteController.openFinishDialog();
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, fetchRoute is skipped, so no snackbar appears here; only the
                // spinner is stopped.
                if (ConnectivityUtils.isOnline(RouteActivity.this)) {
                    fetchRoute();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Must run before fetchRoute, because onRouteFetched calls updateList, which needs
        // mListAdapter.
        createList();

        fetchRoute();
    }

    private void onRouteFetched(Route route) {
        mSwipeRefreshLayout.setRefreshing(false);

        mRoute = route;
        mRouteWorkflow = new JobsActivity.RouteWorkflow(mRoute);

        // New controllers are created on each fetch, so they always work on the route that is
        // currently shown.
        mRouteController = new RouteController(this, getUserContext(), mRoute, mRoutesService);
        mTimeRecordController = new TimeRecordController(this, getUserContext(), mTimeRecordsService, this, mRoute);

        // Both callbacks do the same thing: store the new state locally, swap in the returned
        // route and refresh the buttons; the record list is not fetched again.
        mRouteController.setOnStartedListener(new RouteController.OnUpdatedListener() {
            @Override
            public void started(Route route, Map<String, String> data) {
                persistRoute(route);

                mRoute = route;
                mRouteWorkflow = new JobsActivity.RouteWorkflow(route);

                updateUiState();
            }

            @Override
            public void finished(Route route, Map<String, String> data) {
                persistRoute(route);

                mRoute = route;
                mRouteWorkflow = new JobsActivity.RouteWorkflow(route);

                updateUiState();
            }
        });

        updateList(route.getTimeRecords());
        updateUiState();
    }

    private void persistRoute(Route route) {
        try {
            new RoutesRepository(RouteActivity.this)
                    .updateState(route, route.getState());
        } catch (SQLException e) {
            WatchDog.seeIt(e);
        }
    }

    private void updateUiState() {
        // The pause button is usable only while the route is started, and its label is set back to
        // the pause text on each update.
        mPauseStartRoute.setEnabled(mRouteWorkflow.isStarted());
        mPauseStartRoute.setText(getString(R.string.pause_route));

        // The branches follow the same order as the click handler; the finished case and any other
        // state both leave the button disabled.
        if (mRouteWorkflow.shouldStart()) {
            mStartFinishRoute.setEnabled(true);
            mStartFinishRoute.setText(getString(R.string.start_route));
        } else if (mRouteWorkflow.canFinish()) {
            mStartFinishRoute.setText(getString(R.string.finish_route_message_button));
            mStartFinishRoute.setEnabled(true);
        }  else if (mRouteWorkflow.finished()) {
            mStartFinishRoute.setEnabled(false);
        } else {
            mStartFinishRoute.setEnabled(false);
        }

        // Each label changes only when its timestamp is present; otherwise it keeps its earlier
        // text.
        if (mRoute.getStartedAt() != null) {
            mRouteStartedAt.setText(formatHour(DateUtils.fromISO8601(mRoute.getStartedAt())));
        }

        if (mRoute.getFinishedAt() != null) {
            mRouteFinishedAt.setText(formatHour(DateUtils.fromISO8601(mRoute.getFinishedAt())));
        }
    }

    private void updateList(List<TimeRecord> timeRecords) {
        // The list is cleared and refilled rather than replaced, so the adapter built in
        // createList sees the new records.
        this.timeRecords.clear();
        this.timeRecords.addAll(timeRecords);
        mListAdapter.notifyDataSetChanged();
    }

    private void createList() {
        BindDictionary<TimeRecord> dict = new BindDictionary<>();

        // Each field maps a view id in the item layout to a string taken from the record; a
        // missing start or end time is shown as an empty string.
        dict.addStringField(R.id.time_record_type, new StringExtractor<TimeRecord>() {
            @Override
            public String getStringValue(TimeRecord item, int position) {
                return item.getTitle();
            }
        });

        dict.addStringField(R.id.time_record_starts_at, new StringExtractor<TimeRecord>() {
            @Override
            public String getStringValue(TimeRecord item, int position) {
                String startsAt = item.getStartsAt();
                if (startsAt != null) {
                    return formatHour(DateUtils.fromISO8601(startsAt));
                } else {
                    return "";
                }

            }
        });

        dict.addStringField(R.id.time_record_ends_at, new StringExtractor<TimeRecord>() {
            @Override
            public String getStringValue(TimeRecord item, int position) {
                String endsAt = item.getEndsAt();
                if (endsAt != null) {
                    return formatHour(DateUtils.fromISO8601(endsAt));
                } else {
                    return "";
                }
            }
        });

        mListAdapter = new FunDapter<TimeRecord>(this, timeRecords, R.layout.time_record_list_item, dict);
        listRecordsView.setAdapter(mListAdapter);

        mListAdapter.notifyDataSetChanged();
    }

    private String formatHour(Date date) {
        // A new formatter is made on each call and uses 24-hour time in the default time zone, so
        // a parsed afternoon time shows as, for example, 14:30.
        DateFormat outputFormatter = new SimpleDateFormat("HH:mm");
        return outputFormatter.format(date);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The click position indexes timeRecords directly, which is the list the adapter displays.
        final TimeRecord record = timeRecords.get(position);

        MultipleOptionsDialog dialog = new MultipleOptionsDialog(this, "");

        dialog.addButton("Remover",
                new MultipleOptionsDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(View v, AlertDialog d) {
                        d.dismiss();

                        UpdateAsyncTaskWithProgressDialog task = new UpdateAsyncTaskWithProgressDialog(RouteActivity.this, "Por favor, aguarde...", new Runnable() {
                            @Override
                            public void run() {
                                // Delete and refetch run in order on the task's background thread;
                                // if delete throws, fetchRoute is skipped and the task shows its
                                // error dialog.
                                mTimeRecordsService.delete(getAccount().getName(), getApiUser().getAuthToken(), record.getId());
                                fetchRoute();
                            }
                        });

                        task.execute();
                    }
                }, new MultipleOptionsDialog.Customizer() {
                    @Override
                    public void customize(Button button) {
                        // The red tint is applied only from Lollipop on, so older devices show the
                        // dialog's default button style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            button.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                            button.setTextColor(Color.WHITE);
                        }
                    }
                });

        dialog.show();
    }

    private void fetchRoute() {
        // When offline, no request is made and an indefinite snackbar is shown instead.
        if (!ConnectivityUtils.isOnline(this)) {
            notifyNoConnection();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // Only the first route in the response is used, and the others are ignored.
                    final List<Route> routes = mRoutesService.getRoutes(getAccount().getName(), getApiUser().getAuthToken());

                    // An empty response leaves the current route and list untouched.
                    if (!routes.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               onRouteFetched(routes.get(0));
                            }
                        });
                    }

                } catch (Exception e) {
                    notifyError();
                } finally {
                    // Also after an error or an empty answer, which post no route.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }.start();
    }

    private void notifyNoConnection() {
        // Indefinite snackbars stay on screen until they are dismissed or replaced.
        Snackbar.make(getView(), "Você precisa estar conectado", Snackbar.LENGTH_INDEFINITE).show();
    }

    private void notifyError() {
        Snackbar.make(getView(), "Erro ao obter jornada", Snackbar.LENGTH_INDEFINITE).show();
    }

    @Override
    public void onTimeRecordCreated(TimeRecord timeRecord) {
        // A new record leads to a full refetch, which redraws the list and buttons from the
        // server's data.
        fetchRoute();
    }

    @Override
    public void onTimeRecordError(TimeRecordController.ErrorMessage errorMessage) {
        // The controller's own error message is shown, while onTimeRecordException below shows a
        // fixed message.
        SimpleDialog dialog = new SimpleDialog(this, "Ops", errorMessage.getMessage());
        dialog.show();
    }

    @Override
    public void onTimeRecordException(Exception e) {
        SimpleDialog dialog = new SimpleDialog(this, "Ops", "Não foi possível registrar agora.");
        dialog.show();
    }

    /**
     * No action is taken here; removing a record from the list goes through
     * UpdateAsyncTaskWithProgressDialog and refetches.
     */
    @Override
    public void onTimeRecordUpdated(TimeRecord timeRecord) {

    }

    @Override
    public void onTimeRecordDeleted(TimeRecord timeRecord) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful results that carry data are offered to the route controller, and only
        // once it exists; anything it does not handle, and any result that is not OK, goes to the
        // base class.
        if (resultCode == RESULT_OK) {
            boolean delegatedToFragment = mRouteController != null && data != null
                    ? mRouteController.handleRequestCode(requestCode, data)
                    : false;

            if (!delegatedToFragment) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs a Runnable off the UI thread, keeps any exception it throws, and reports it on the UI
     * thread once the task ends.
     */
    class UpdateAsyncTaskWithProgressDialog extends AsyncTaskWithProgressDialog<Void, Void, Void> {
        private final Runnable action;
        private Exception error = null;

        public UpdateAsyncTaskWithProgressDialog(Context context, String message, Runnable action) {
            super(context, message);
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The exception is caught so the background work ends normally, and error is read
                // later in onPostExecute.
                action.run();
            } catch (Exception e) {
                error = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Every error is logged and shown with the same connectivity message, whatever its
            // cause.
            if (error != null) {
                WatchDog.seeIt(error);

                SimpleDialog mSimpleDialog = new SimpleDialog(RouteActivity.this,
                        getString(R.string.error_title),
                        getString(R.string.sorry_you_have_to_be_connected));
                mSimpleDialog.show();
            }
        }
    }

}

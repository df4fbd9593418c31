/*
 * Shows the signed-in account's jobs from the local repository and ties the screen to the
 * account's current route. onCreate looks up the views, wires the speed dial, pull-to-refresh and
 * the list adapter. Each onResume registers a receiver for "DATA_SYNC" broadcasts, reloads the
 * jobs, adjusts GPS tracking, starts the transfer service and loads the route. The route's state,
 * wrapped in RouteWorkflow, decides the route bar's button and message, whether the job list is
 * visible, and through canTrackUser whether the GPS logger runs. Jobs live in mJobs, which the
 * adapter reads directly, so every reload refills that same list in place.
 */
package br.com.selratro.app.activities;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.ui.utils.ConnectivityUtils;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.ralvilia.utils.DateUtils;
import br.com.ralvilia.utils.TrackingUtils;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseJobActivity;
import br.com.selratro.app.base.CheckPermissionUtils;
import br.com.selratro.app.base.CheckState;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.BooleanExtractor;
import com.ami.fundapter.extractors.StringExtractor;
import com.ami.fundapter.interfaces.StaticImageLoader;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.ralmevio.android.gpstracker.logger.PrecisionMap;

public class JobsActivity extends AppBaseJobActivity implements AdapterView.OnItemClickListener {

    /**
     * Backing list shared by reference with mListAdapter; updateResults clears and refills it in
     * place rather than replacing it, so the adapter always sees current data.
     */
    private final List<Job> mJobs = new LinkedList<>();
    private ProgressBar progressView;
    private ListView listResultsView;
    private TextView noMoreResultsView;
    private FunDapter<Job> mListAdapter;
    private SpeedDialView speedDialView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CheckState mCheckState;

    private View routeBar;
    private TextView txtRouteMessage;
    private Button btnChangeRoute;

    /**
     * Holds the account's current route, or null when the repository has none; while it is null
     * mRouteWorkflow stays null too, and updateUiForRoute and canTrackUser treat that as "no
     * route".
     */
    private Route mRouteOpt;
    private RouteWorkflow mRouteWorkflow;

    /**
     * Registered in onResume and unregistered in onPause, so sync results are only applied while
     * the screen is in the foreground.
     */
    private final BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // Route is reloaded before updateUiForRoute so the bar reflects the synced state, and
            // jobs before it because updateResults may show the list while updateUiForRoute then
            // hides it again unless the route is started. The spinner started by pull-to-refresh
            // or the menu is cleared last.
            refreshRoute();
            refreshData();
            updateUiForRoute();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs);

        refreshAccount();

        noMoreResultsView = (TextView) findViewById(R.id.no_results_label);
        progressView = (ProgressBar) findViewById(R.id.load_progress);

        routeBar = findViewById(R.id.route_bar);
        txtRouteMessage = (TextView) findViewById(R.id.txt_route_message);
        btnChangeRoute = (Button) findViewById(R.id.btn_change_route);


        listResultsView = (ListView) findViewById(R.id.list_results);
        listResultsView.setVisibility(View.VISIBLE);
        listResultsView.setOnItemClickListener(this);

        speedDialView = (SpeedDialView) findViewById(R.id.speed_dial);

        // The only action item; selecting it opens the reimbursement form.
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.reimbusement_link, R.drawable.ic_reimbursement)
                .setLabel(R.string.reimbursement)
                .create());

        speedDialView.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                switch (actionItem.getId()) {
                    case R.id.reimbusement_link:
                        openReimbursementForm();
                        return false;
                    default:
                        return false;
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, no sync is requested, so the spinner is stopped right away; nothing
                // else in this class would clear it.
                if (ConnectivityUtils.isOnline(JobsActivity.this)) {
                    // The spinner stays on until syncFinishedReceiver handles the next "DATA_SYNC"
                    // broadcast.
                    requestSync(0);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mCheckState = getCheckState();
        mCheckState.checkAll();

        // Must run after listResultsView is looked up, because createList attaches the adapter to
        // it.
        createList();
    }

    /**
     * Starts the S3 TransferService with an empty Notification under the "notification" extra; any
     * exception is reported to WatchDog and swallowed so onResume carries on.
     */
    private void checkServices() {
        try {
            Intent intent = new Intent(getApplicationContext(), TransferService.class);
            Notification notification = new Notification();
            intent.putExtra("notification", notification);
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            WatchDog.seeIt(e);
        }
    }

    /**
     * Runs only with location permission: reads the "config.precision" feature value and maps that
     * name to a precision index for the tracker. Called on every resume and again after a
     * permission grant.
     */
    private void adjustTrackingPrecision() {
        if (CheckPermissionUtils.hasLocationPermission(this)) {
            String precision = getAccount().getFeatureValue("config.precision");
            Log.d("Ralvilia", "[Tracking] precision override set = " + precision);
            TrackingUtils.setPrecision(this, PrecisionMap.nameToPrecisionIndex(precision));
        }
    }

    /**
     * With no current route, the bar, workflow and button listener are left as they were.
     * Otherwise the bar is shown, the workflow is rebuilt, and the GPS logger is started or
     * stopped to match canTrackUser.
     */
    private void prepareRoute() {

        mRouteOpt = loadRoute();

        if (mRouteOpt != null) {
            // show bar
            routeBar.setVisibility(View.VISIBLE);
            mRouteWorkflow = new RouteWorkflow(mRouteOpt);
            // canTrackUser reads mRouteOpt and mRouteWorkflow, so both must be set on the lines
            // above first.
            if (canTrackUser()) {
                TrackingUtils.startGpsLogger(this);
            } else {
                TrackingUtils.stopGpsLogger(this);
            }
            updateUiForRoute();
            btnChangeRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens RouteActivity with the account; prepareRoute reloads the route when
                    // this screen resumes.
                    Intent mNextIntent = new Intent(JobsActivity.this, RouteActivity.class);
                    mNextIntent.putExtra("ACCOUNT", getAccount());
                    startActivity(mNextIntent);
                }
            });
        }
    }

    /**
     * Looks up the current route by account name; the result may be null and is passed through
     * unchanged.
     */
    private Route loadRoute() {
        RoutesRepository routesRepository = new RoutesRepository(this);
        Route route = routesRepository.getCurrentRoute(getAccount().getName());
        Log.d("Ralvilia", "loaded = " + route);
        return route;
    }

    /**
     * Opens SimpleFormRenderActivity for the account, with "reimbursement" as the form name, and
     * waits for a result.
     */
    private void openReimbursementForm() {
        Intent intent = newIntentBuilder()
                .withAccount(getAccount())
                .to(SimpleFormRenderActivity.class)
                .build();

        intent.putExtra("FORM_NAME", "reimbursement");
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onResume() {
        // The permission request runs on every resume, so a user who declined is asked again each
        // time the screen returns.
        super.onResume();

        // check permissions on resume.
        CheckPermissionUtils.explainAndRequestIfNeeded(this);

        // Balanced by unregisterReceiver in onPause; both halves are needed because onResume
        // registers the receiver anew each time.
        registerReceiver(syncFinishedReceiver, new IntentFilter("DATA_SYNC"));
        // refreshData runs before prepareRoute, so updateUiForRoute's list visibility overrides
        // the one updateResults sets.
        refreshData();
        adjustTrackingPrecision();
        checkServices();
        checkSyncNeeds();
        prepareRoute();
        // Without a current user the navigator logs out, after the reload and route steps above
        // have already run.
        if (getCurrentUser() == null) {
            getNavigator().logout();
        }
    }

    private void checkSyncNeeds() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(syncFinishedReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Unlike pull-to-refresh, this path sets the spinner and requests a sync without
                // checking connectivity.
                mSwipeRefreshLayout.setRefreshing(true);
                requestSync(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads jobs synchronously on the calling thread from the local JobsRepository for the account
     * name and hands them to updateResults.
     */
    private void refreshData() {
        JobsRepository jobsRepository = new JobsRepository(this);
        updateResults(jobsRepository.getJobs(getAccount().getName()).get());
    }

    /**
     * Unlike prepareRoute, this keeps the previous route when the repository returns null, and it
     * also stores the route in the user context. Bar visibility and GPS tracking are left
     * unchanged here.
     */
    private void refreshRoute() {
        RoutesRepository routesRepository = new RoutesRepository(this);
        Route route = routesRepository.getCurrentRoute(getAccount().getName());
        if (route != null) {
            mRouteOpt = route;
            mRouteWorkflow = new RouteWorkflow(mRouteOpt);
            getUserContext().setRoute(mRouteOpt);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position, final long id) {
        // Without every permission, a tap only triggers the permission request and no job opens.
        if (!CheckPermissionUtils.hasAllPermissions(this)) {
            CheckPermissionUtils.explainAndRequestIfNeeded(this);
            Log.d("Ralvilia", "Request permissions!");
        } else {
            Intent jobActivity = new Intent(this, ShowJobActivity.class);
            jobActivity.putExtra("ACCOUNT", getAccount());
            // position indexes mJobs directly; this matches the adapter's rows because both read
            // the same list.
            Job job = mJobs.get(position);
            // Only the job id is passed, so ShowJobActivity receives the id rather than the Job
            // object.
            jobActivity.putExtra("JOB_ID", job.getId());
            startActivity(jobActivity);
        }
    }

    /**
     * Decodes each Base64 logo once and then binds every row field of job_list_item to a Job
     * through a FunDapter over mJobs. The logo map is captured by the loaders below, so logos
     * added to the account later show up only when this method runs again.
     */
    private void createList() {

        Map<String, String> logosMapBase64 = getAccount().getLogosMap();
        final Map<String, Bitmap> logosMap = new HashMap<>();

        // Keys are customer type ids as strings, since the loaders look them up with
        // String.valueOf(getCustomerTypeId()).
        for (Map.Entry<String, String> logo : logosMapBase64.entrySet()) {
            try {
                byte[] decodedByte = Base64.decode(logo.getValue(), Base64.DEFAULT);
                // BitmapFactory.decodeByteArray returns null for bytes it can't decode; that null
                // entry later reads like a missing key, so the logo is hidden.
                logosMap.put(logo.getKey(), BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
            } catch (Exception e) {
                WatchDog.seeIt(e);
            }
        }

        BindDictionary<Job> dictionary = new BindDictionary<Job>();
        dictionary.addStringField(R.id.job_state, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return getAccount().mapStateToLabel(job.getState());
            }
        });

        dictionary.addStringField(R.id.job_description, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getTitle();
            }
        });

        dictionary.addStringField(R.id.job_customer, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getCustomer().getName();
            }
        });

        dictionary.addStringField(R.id.job_code, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getCode();
            }
        });

        // Formats the SLA map's "expires_at" ISO 8601 value as day/month/year hour:minute; returns
        // an empty string when there is no SLA or no such key.
        dictionary.addStringField(R.id.job_sla_expires_at, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                if (job.getSla() != null) {
                    String jobExpiresAt = (String) job.getSla().get("expires_at");
                    Log.d("Ralvilia", "expires_at " + jobExpiresAt);
                    if (jobExpiresAt != null) {
                        Date date = DateUtils.fromISO8601(jobExpiresAt);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        return dateFormat.format(date);
                    }
                }
                return "";
            }
        });
        // Hides sla_box only when the SLA map is null; an SLA without "expires_at" still shows the
        // box with an empty date.
        dictionary.addConditionalVisibilityField(R.id.sla_box, new BooleanExtractor<Job>() {
            @Override
            public boolean getBooleanValue(Job job, int i) {
                return job.getSla() != null;
            }
        }, View.GONE);

        dictionary.addStringField(R.id.job_holidays, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getHolidays();
            }
        });
        dictionary.addConditionalVisibilityField(R.id.holidays_box, new BooleanExtractor<Job>() {
            @Override
            public boolean getBooleanValue(Job job, int i) {
                return job.getHolidays() != null;
            }
        }, View.GONE);

        dictionary.addStringField(R.id.job_full_address, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getCustomer().getFullAddress();
            }
        });

        // Sets the bitmap only when the customer type has a logo; the visibility field right below
        // hides the view for types without one.
        dictionary.addStaticImageField(R.id.customer_logo, new StaticImageLoader<Job>() {
            @Override
            public void loadImage(Job job, ImageView view, int position) {
                String typeId = String.valueOf(job.getCustomer().getCustomerTypeId());
                Bitmap logo = logosMap.get(typeId);
                if (logo != null) {
                    view.setImageBitmap(logo);
                }
            }
        });
        dictionary.addConditionalVisibilityField(R.id.customer_logo, new BooleanExtractor<Job>() {
            @Override
            public boolean getBooleanValue(Job job, int i) {
                String typeId = String.valueOf(job.getCustomer().getCustomerTypeId());
                return logosMap.get(typeId) != null;
            }
        }, View.GONE);

        // The adapter keeps mJobs by reference, so updateResults only has to refill it and notify.
        mListAdapter = new FunDapter<Job>(this,
                mJobs, R.layout.job_list_item, dictionary);

        listResultsView.setAdapter(mListAdapter);

        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list contents and shows the no-results label when the list is empty. List
     * visibility set here may be overridden by updateUiForRoute, which runs after it in the
     * receiver and on resume.
     */
    private void updateResults(final List<Job> jobs) {
        Log.d("Ralvilia", "UPDATE RESULTS");
        mJobs.clear();
        mJobs.addAll(jobs);
        mListAdapter.notifyDataSetChanged();
        if (mJobs.isEmpty()) {
            noMoreResultsView.setVisibility(View.VISIBLE);
            hideList();
        } else {
            noMoreResultsView.setVisibility(View.GONE);
            showList();
        }
    }

    /**
     * Maps the route's state string, ignoring case: "waiting" makes shouldStart true; "started"
     * makes canFinish, canShowWaypoints and isStarted true; "finished" makes finished true. Any
     * other value, including null, makes all of them false.
     */
    static class RouteWorkflow {

        private final Route route;

        public RouteWorkflow(Route route) {
            this.route = route;

        }

        public boolean finished() {
            return "finished".equalsIgnoreCase(route.getState());
        }

        public boolean shouldStart() {
            return "waiting".equalsIgnoreCase(route.getState());
        }

        public boolean canFinish() {
            return "started".equalsIgnoreCase(route.getState());
        }

        public boolean canShowWaypoints() {
            return "started".equalsIgnoreCase(route.getState());
        }

        public boolean isStarted() {
            return "started".equalsIgnoreCase(route.getState());
        }
    }

    /**
     * Does nothing until a route is loaded. For example, state "waiting" shows the button and the
     * start message and hides the list; "started" shows the button and the list and hides the
     * message; "finished" hides the button and the list and shows the finished message.
     */
    private void updateUiForRoute() {

        if (mRouteWorkflow == null) {
            return;
        }

        if (mRouteWorkflow.shouldStart()) {
            btnChangeRoute.setVisibility(View.VISIBLE);
            txtRouteMessage.setText(getString(R.string.start_route_message));
            txtRouteMessage.setVisibility(View.VISIBLE);
        } else if (mRouteWorkflow.canFinish()) {
            btnChangeRoute.setVisibility(View.VISIBLE);
            txtRouteMessage.setVisibility(View.GONE);
        } else if (mRouteWorkflow.finished()) {
            btnChangeRoute.setVisibility(View.GONE);
            txtRouteMessage.setText(getString(R.string.route_finished));
            txtRouteMessage.setVisibility(View.VISIBLE);
        } else {
            btnChangeRoute.setVisibility(View.GONE);
            txtRouteMessage.setVisibility(View.GONE);
        }

        // The job list is visible only while the route is started, even when jobs exist; this
        // overrides updateResults, which only looks at whether the list is empty.
        if (!mRouteWorkflow.canShowWaypoints()) {
            hideList();
        } else {
            showList();
        }

    }

    private void hideList() {
        listResultsView.setVisibility(View.GONE);
    }

    private void showList() {
        listResultsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for CheckPermissionUtils' request code are handled; all others are ignored.
        if (requestCode == CheckPermissionUtils.REQUEST_CODE) {
            // And if the tracking should be started, start it.
            if (CheckPermissionUtils.hasLocationPermission(this) && canTrackUser()) {
                TrackingUtils.startGpsLogger(this);
                adjustTrackingPrecision();
            }
        }
    }

    /**
     * Decides whether GPS may run. With no route loaded it returns true. With
     * "feature.restricted_tracking" enabled (default false) it returns true only while the route
     * is started. Otherwise it returns true. Example: the feature is on and the route is
     * "waiting", so it returns false and prepareRoute stops the logger.
     */
    private boolean canTrackUser() {

        boolean shouldTrack = getAccount().isFeatureEnabled("feature.restricted_tracking", false);

        if (mRouteOpt == null || mRouteWorkflow == null) {
            return true;
        }

        // in case it should be tracked, then we need to verify if route status.
        if (shouldTrack) {
            return mRouteWorkflow.isStarted();
        }

        // by default we should ignore track restrictions.
        return true;
    }
}

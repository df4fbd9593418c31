/*
 * Base for job screens built as plain activities. onCreate loads the job and optional route from
 * intent ids, reads AUTH_INFO, builds the account's workflow, and creates a UserContext with a
 * random id for this screen plus a CurrentUser. The job, route, uuid and date getters delegate to
 * that context, so onCreate must run first. The location provider follows onStart/onStop. The
 * inner builder forwards the account, job id, route id, any string extras and the auth info, so
 * each next screen rebuilds the same context from its intent.
 */
package br.com.selratro.app.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import br.com.ralvilia.activities.LastKnownLocationProvider;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.AuthInfo;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.workflows.BasicWorkflow;
import br.com.ralvilia.workflows.Workflow;
import br.com.selratro.app.R;
import br.com.selratro.app.custom.CurrentUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AppBaseJobActivity extends AppBaseAccountActivity {

    private UserContext userContext;

    protected LastKnownLocationProvider mLastKnownLocationProvider;
    private Workflow mWorkflow;
    private AuthInfo mAuthInfo;
    private CurrentUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLastKnownLocationProvider = new LastKnownLocationProvider(this);
        mLastKnownLocationProvider.build();

        String uuid = UUID.randomUUID().toString();

        // If the JOB_ID extra is missing this is -1, and getById is still called with it.
        Integer jobId = getIntent().getIntExtra("JOB_ID", -1);
        Log.d("Ralvilia", "Loading `job_id`= " + jobId);

        JobsRepository jr = new JobsRepository(this);

        Job job = jr.getById(jobId);

        Integer routeId = getIntent().getIntExtra("ROUTE_ID", -1);
        Log.d("Ralvilia", "Loading `route_id` = " + routeId);

        Route route = null;
        // A route is fetched only for a real id. A found route has its jobs loaded for this
        // account name, unwrapped with get().
        if (routeId != -1) {
            RoutesRepository repository = new RoutesRepository(this);
            route = repository.getById(routeId);

            if (route != null) {
                route.setJobs(jr.getJobsForRoute(
                        getAccount().getName(), route.getId()).get());
            }

        }

        // Read back as a Serializable. It stays null when the starting screen sent none, and
        // getAuthInfo returns it as is.
        mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("AUTH_INFO");

        mWorkflow = new BasicWorkflow(getAccount().getWorkflow());

        // The uuid is generated once here, so getUuid stays stable for the activity's lifetime,
        // unlike generateUUID.
        userContext = new UserContext(uuid, getAccount(), job, route, getApiUser());

        // Built from a second getApiUser call, so it reflects the session at this point.
        currentUser = CurrentUser.from(this, getApiUser());

        Log.d("Ralvilia", "Loaded `mAuthInfo`=" + mAuthInfo);

    }

    /**
     * Call only after onCreate. With no workflow it shows an error dialog and finishes the
     * activity.
     */
    protected void checkWorkflow() {
        if (getWorkflow() == null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.error_title))
                    .setMessage(getString(R.string.error_unknown_service))
                    .show();
            finish();
        }
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public AuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    public Job getJob() {
        return this.userContext.getJob();
    }

    @Deprecated
    public Route getRoute() {
        return this.userContext.getRoute();
    }

    public Workflow getWorkflow() {
        return this.mWorkflow;
    }

    public String getUuid() {
        return this.userContext.getUuid();
    }

    public Date getDate() {
        return this.userContext.getDate();
    }

    public View getView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public ExplictIntentBuilder newIntentBuilder() {
        return new ExplictIntentBuilder();
    }

    /**
     * Set values with the with* methods and the destination with to(), then call build, start or
     * startForResult.
     */
    public class ExplictIntentBuilder {

        private Account _account;

        private Job _job;

        private Route _route;

        private AuthInfo _authInfo;

        private Class<?> target;

        /**
         * Extra string values added in build. Calling withStringExtra again with the same key
         * keeps only the last value.
         */
        private Map<String, String> _intentStringExtras;


        public ExplictIntentBuilder() {
            _intentStringExtras = new HashMap<>();
        }

        public ExplictIntentBuilder withAccount(Account account) {
            this._account = account;
            return this;
        }

        public ExplictIntentBuilder withJob(Job job) {
            this._job = job;
            return this;
        }

        public ExplictIntentBuilder withRoute(Route route) {
            this._route = route;
            return this;
        }

        public ExplictIntentBuilder withAuthInfo(AuthInfo authInfo) {
            this._authInfo = authInfo;
            return this;
        }

        public ExplictIntentBuilder withStringExtra(String key, String value) {
            _intentStringExtras.put(key, value);
            return this;
        }


        public ExplictIntentBuilder to(Class<?> target) {
            this.target = target;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(AppBaseJobActivity.this, target);
            // ACCOUNT is put even when no account was set, so the receiver gets null in that case.
            intent.putExtra("ACCOUNT", _account);
            if (_job != null) {
                intent.putExtra("JOB_ID", _job.getId());
            }
            if (_route != null) {
                intent.putExtra("ROUTE_ID", _route.getId());
            }

            // This loop runs after JOB_ID and ROUTE_ID are set, so a string extra under one of
            // those keys replaces the int id.
            for (Map.Entry<String, String> entry : _intentStringExtras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }

            Log.d("Ralvilia", "Sending " + this._authInfo);
            // AUTH_INFO is always put, null included, so a screen started without withAuthInfo
            // reads null in its onCreate.
            intent.putExtra("AUTH_INFO", _authInfo);
            return intent;
        }

        public void start() {
            startActivity(build());
        }

        /**
         * The result returns to this activity's onActivityResult with the given requestCode.
         */
        public void startForResult(int requestCode) {
            startActivityForResult(build(), requestCode);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location provider is active only between onStart and onStop.
        mLastKnownLocationProvider.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLastKnownLocationProvider.onStop();
    }

    public Location getLastLocation() {
        return mLastKnownLocationProvider.getLastLocation();
    }


}

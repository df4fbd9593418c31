/*
 * Base for fragment job screens. onCreate resolves the job and the optional route named by intent
 * ids, builds the account's workflow and bundles everything into a UserContext with a random id
 * for this screen. The getters for job, route, uuid and date read that context, so they need
 * onCreate to have run. A last-known-location provider is built in onCreate and follows
 * onStart/onStop. The inner builder makes explicit intents that carry the account and job id to
 * the next screen.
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

import java.util.Date;
import java.util.UUID;

public abstract class AppBaseFragmentJobActivity extends AppBaseFragmentAccountActivity {

    private UserContext userContext;

    protected LastKnownLocationProvider mLastKnownLocationProvider;
    private Workflow mWorkflow;
    private AuthInfo mAuthInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLastKnownLocationProvider = new LastKnownLocationProvider(this);
        mLastKnownLocationProvider.build();

        // One random id per activity creation, returned by getUuid. generateUuid gives a different
        // one on each call.
        String uuid = UUID.randomUUID().toString();

        // If the JOB_ID extra is missing this is -1, and that value is still passed to getById.
        Integer jobId = getIntent().getIntExtra("JOB_ID", -1);
        Log.d("Ralvilia", "Loading `job_id`= " + jobId);

        JobsRepository jr = new JobsRepository(this);

        Job job = jr.getById(jobId);

        Integer routeId = getIntent().getIntExtra("ROUTE_ID", -1);
        Log.d("Ralvilia", "Loading `route_id` = " + routeId);

        Route route = null;
        // The route is loaded only when ROUTE_ID was supplied. A found route gets its jobs for
        // this account name, unwrapped with get().
        if (routeId != -1) {
            RoutesRepository repository = new RoutesRepository(this);
            route = repository.getById(routeId);

            if (route != null) {
                route.setJobs(jr.getJobsForRoute(
                        getAccount().getName(), route.getId()).get());
            }

        }

        mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("AUTH_INFO");

        mWorkflow = new BasicWorkflow(getAccount().getWorkflow());

        // All later job, route, uuid and date lookups go through this context.
        userContext = new UserContext(uuid, getAccount(), job, route, getApiUser());

    }

    /**
     * Call only after onCreate. When there is no workflow it shows an error dialog and finishes
     * the activity.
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

    public Job getJob() {
        return this.userContext.getJob();
    }

    public Route getRoute() {
        return this.userContext.getRoute();
    }

    public Workflow getWorkflow() {
        return this.mWorkflow;
    }

    public String getUuid() {
        return this.userContext.getUuid();
    }

    public String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public Date getDate() {
        return this.userContext.getDate();
    }

    @Override
    public View getView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public ExplictIntentBuilder newIntentBuilder() {
        return new ExplictIntentBuilder();
    }

    /**
     * to() sets the class that build targets. build always puts ACCOUNT, even as null, and puts
     * JOB_ID only when a job was set.
     */
    public class ExplictIntentBuilder {

        private Account _account;

        private Job _job;

        private Class<?> target;

        public ExplictIntentBuilder withAccount(Account account) {
            this._account = account;
            return this;
        }

        public ExplictIntentBuilder withJob(Job job) {
            this._job = job;
            return this;
        }

        public ExplictIntentBuilder to(Class<?> target) {
            this.target = target;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(AppBaseFragmentJobActivity.this, target);
            intent.putExtra("ACCOUNT", _account);
            if (_job != null) {
                intent.putExtra("JOB_ID", _job.getId());
            }
            return intent;
        }

        /**
         * Starts the built intent from the enclosing activity.
         */
        public void start() {
            startActivity(build());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location provider runs only while the activity is visible: it starts here and stops
        // in onStop.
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

package br.com.selratro.app.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.EventBuilder;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.utils.DateUtils;
import br.com.ralvilia.workflows.StateMachine;
import br.com.selratro.app.R;
import br.com.selratro.app.activities.common.JobDetailsHelper;
import br.com.selratro.app.base.AppBaseJobActivity;
import br.com.selratro.app.controllers.ActionController;
import br.com.selratro.app.controllers.CheckInController;
import br.com.selratro.app.controllers.EnRouteController;
import br.com.selratro.app.controllers.StartController;
import br.com.selratro.app.custom.JobData;
import br.com.selratro.app.custom.Workflows;

import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on the inherited getJob, getAccount, getWorkflow, getSync, getUserContext and
 * last-location helpers for everything outside this screen.
 */
public class ShowJobActivity extends AppBaseJobActivity {

    /**
     * Job the screen works on; loadJob() reassigns it on each refresh, so listeners pick up the
     * newest instance at each click.
     */
    private Job mJob;
    private Button btnExecute;
    private Button btnNotExecute;
    private Button btnMap;
    private Button btnNavigate;
    private SpeedDialView speedDialView;

    /**
     * Built over one specific mJob instance, so refresh() replaces it whenever the job is
     * reloaded.
     */
    private StateMachine mStateMachine;
    private TextView mStateLabel;
    /**
     * Non-null only when the screen was opened with a job in the intent; refresh() then reloads
     * the job but leaves the state machine, config and buttons untouched.
     */
    private Job mReadOnlyJob;
    /**
     * The next six fields are set together by configFormWorkflow() for the current state: the next
     * and negative form names and button labels, an optional event type to run before the next
     * form opens, and an optional confirm text for that event.
     */
    private String mNextFormName;
    private String mNextFormLabel;
    private String mNegativeFormName;
    private String mNegativeFormLabel;
    private String mNextAction;
    private String mNextConfirm;
    private JobsRepository mJobsRepository;
    private StartController startController;
    private CheckInController checkInController;
    private EnRouteController enRouteController;
    /**
     * Built once in onCreate from the first loaded job, and the map and navigate buttons take
     * their address from it.
     */
    private JobData mJobData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);

        checkWorkflow();
        mLastKnownLocationProvider.build();

        mJobsRepository = new JobsRepository(this);

        // Read before loadJob(), which falls back to this job when the user context holds none.
        mReadOnlyJob = (Job) getIntent().getSerializableExtra("JOB");
        loadJob();
        mJobData = new JobData(mJob);

        setTitle(mJob.getCustomer().getName());

        new JobDetailsHelper(this, getAccount(), mJob).setupView();

        speedDialView = (SpeedDialView) findViewById(R.id.speed_dial);
        // Only one speed-dial item is added; the listener opens the reimbursement form for its id
        // and ignores any other.
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.reimbusement_link, R.drawable.ic_reimbursement)
                .setLabel(R.string.reimbursement)
                .create());
        speedDialView.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem speedDialActionItem) {
                switch (speedDialActionItem.getId()) {
                    case R.id.reimbusement_link:
                        openReimbursementForm();
                        return false;
                    default:
                        return false;
                }
            }
        });

        mStateLabel = (TextView) findViewById(R.id.current_state);
        // Left blank until updateStateSensitiveComponents fills it at the end of onCreate.
        mStateLabel.setText("");

        // The form config must be loaded before the execute and not-execute handlers read
        // mNextFormName and the negative form.
        configFormWorkflow();
        mStateMachine = new StateMachine(this, mJob, getWorkflow(), getSync());

        // Each controller reports back only through its listener. The listener builds an Event
        // from the uuid, date and data it receives, plus the job id, account name and last known
        // location, runs it on the machine, and then calls refresh() so the buttons match the new
        // state.
        checkInController = new CheckInController(this, false);
        checkInController.setOnCheckedInListener(new CheckInController.OnCheckedInListener() {
            @Override
            public void checkedIn(String uuid, Date date, HashMap<String, String> data) {
                String type = Workflows.WorkflowEventsNames.CHECKIN.event();

                Event event = new EventBuilder()
                        .withJobId(String.valueOf(mJob.getId()))
                        .withAccount(getAccount().getName())
                        .withOccurredAt(date)
                        .withLocation(getLastLocation())
                        .withType(type)
                        .withUuid(uuid)
                        .withData(data)
                        .build();

                mStateMachine.runEvent(event);
                refresh();
            }
        });

        // Same event path as check-in, but with the enroute event type.
        enRouteController = new EnRouteController(this);
        enRouteController.setOnEnRouteInListener(new EnRouteController.OnEnRouteInListener() {
            @Override
            public void enRoute(String uuid, Date date, HashMap<String, String> data) {
                String type = Workflows.WorkflowEventsNames.ENROUTE.event();

                Event event = new EventBuilder()
                        .withJobId(String.valueOf(mJob.getId()))
                        .withAccount(getAccount().getName())
                        .withOccurredAt(date)
                        .withLocation(getLastLocation())
                        .withType(type)
                        .withUuid(uuid)
                        .withData(data)
                        .build();

                mStateMachine.runEvent(event);
                refresh();
            }
        });

        // Start differs from the other two steps: after the event it goes straight into the new
        // state's form through goToForm. A configured action for that state therefore runs first,
        // behind a confirm dialog when one is set.
        startController = new StartController(this);
        startController.setOnStartedListener(new StartController.OnStartedListener() {
            @Override
            public void started(String uuid, Date date, HashMap<String, String> data) {
                String type = Workflows.WorkflowEventsNames.START.event();

                Event event = new EventBuilder()
                        .withJobId(String.valueOf(mJob.getId()))
                        .withAccount(getAccount().getName())
                        .withOccurredAt(date)
                        .withLocation(getLastLocation())
                        .withType(type)
                        .withUuid(uuid)
                        .withData(data)
                        .build();

                mStateMachine.runEvent(event);
                refresh();

                // mNextFormName has just been reloaded by refresh() for the new state
                goToForm(mNextFormName);
            }
        });

        btnExecute = (Button) findViewById(R.id.btn_execute);
        btnExecute.setVisibility(View.VISIBLE);
        btnExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the step by the current state. OPEN goes to the en-route confirm when that
                // feature is on and to check-in otherwise, ENROUTE goes to check-in, and
                // CHECKED_IN goes to start. Any other state opens the next form if one is
                // configured. For example, with en route off: OPEN, then check-in, then
                // CHECKED_IN, then start.
                String state = mStateMachine.current();
                if(state.equals(Workflows.WorkflowStatesNames.OPEN.state())) {
                    if(isEnRouteFeatureOn()) {
                        enRouteController.openConfirmDialog();
                    } else {
                        checkInController.openConfirmDialog();
                    }
                } else if(state.equals(Workflows.WorkflowStatesNames.ENROUTE.state())) {
                    checkInController.openConfirmDialog();
                } else if(state.equals(Workflows.WorkflowStatesNames.CHECKED_IN.state())) {
                    startController.openConfirmDialog();
                } else {
                    if (mNextFormName != null) {
                        goToForm(mNextFormName);
                    }
                }
            }
        });

        // Starts hidden; updateStateSensitiveComponents shows it for ENROUTE, for CHECKED_IN, or
        // when the state's config has a negative label.
        btnNotExecute = (Button) findViewById(R.id.btn_not_execute);
        btnNotExecute.setVisibility(View.GONE);
        btnNotExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = mStateMachine.current();
                // Clicks here only do something in these three states, or where the state has a
                // negative form. In any other state the click is ignored.
                if(state.equals(Workflows.WorkflowStatesNames.CHECKED_IN.state()) || state.equals(Workflows.WorkflowStatesNames.ENROUTE.state()) || state.equals(Workflows.WorkflowStatesNames.STARTED.state()) || mNegativeFormName != null) {
                    goToForm(mNegativeFormName);
                }
            }
        });

        btnMap = (Button) findViewById(R.id.btn_map);
        btnMap.setVisibility(View.VISIBLE);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = mJobData.getFullAddress();
                // A "geo:0,0?q=" URI asks a map app to search for the encoded address rather than
                // show a fixed point; when no app handles the intent, an error dialog is shown
                // instead.
                String geoaddress = "geo:0,0?q=" + Uri.encode(address);
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoaddress));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    new AlertDialog.Builder(ShowJobActivity.this)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.gmaps_required_for_maps)).show();
                }
            }
        });

        btnNavigate = (Button) findViewById(R.id.btn_navigate);
        btnNavigate.setVisibility(View.VISIBLE);
        btnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = mJobData.getFullAddress();

                // A navigation URI to the encoded address, with the same error dialog when no app
                // can handle it.
                String url = "google.navigation:q=" + Uri.encode(address);
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    new AlertDialog.Builder(ShowJobActivity.this)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.gmaps_required_for_maps)).show();
                }
            }
        });

        // Draws the buttons for the starting state; onResume, which follows onCreate, redraws them
        // again through refresh().
        updateStateSensitiveComponents(mStateMachine.current());
    }

    private void openReimbursementForm() {
        // Opens the reimbursement form with the job passed as LINKED_JOB rather than through
        // withJob. Request code 9 makes onActivityResult reload the job when the form returns.
        Intent intent = newIntentBuilder()
                .withAccount(getAccount())
                .to(SimpleFormRenderActivity.class)
                .build();

        intent.putExtra("FORM_NAME", "reimbursement");
        intent.putExtra("LINKED_JOB", mJob);
        startActivityForResult(intent, 9);
    }

    private void loadJob() {
        // Without a job in the user context, fall back to the read-only job passed in the intent
        mJob = getJob();
        if (mJob == null) {
            mJob = mReadOnlyJob;
        } else {
            // The repository copy replaces the context job and is stored back into the user
            // context.
            mJob = mJobsRepository.refresh(mJob);
            getUserContext().setJob(mJob);
        }
    }

    /**
     * Opens the given form in FormRenderActivity. When the current state's config names an action,
     * an ActionController runs it first, after a confirm dialog if mNextConfirm is set, and its
     * listener runs the action as an Event before opening the form. Without an action, the form
     * opens at once.
     */
    private void goToForm(final String formName) {
        final Runnable openForm = new Runnable() {
            @Override
            public void run() {
                Intent intent = newIntentBuilder()
                        .withAccount(getAccount())
                        .withJob(mJob)
                        .to(FormRenderActivity.class)
                        .build();

                intent.putExtra("FORM_NAME", formName);
                startActivityForResult(intent, 9);
            }
        };

        if(mNextAction != null) {
            ActionController actionController = new ActionController(this);
            actionController.setOnActionListener(new ActionController.OnActionListener() {
                @Override
                public void onPerform(String uuid, HashMap<String, String> data) {
                    // mNextAction is read when the listener fires, not when goToForm was called.
                    String type = mNextAction;

                    Event event = new EventBuilder()
                            .withJobId(String.valueOf(mJob.getId()))
                            .withAccount(getAccount().getName())
                            .withOccurredAt(DateUtils.now())
                            .withLocation(getLastLocation())
                            .withType(type)
                            .withUuid(uuid)
                            .withData(data)
                            .build();

                    // No refresh here; the form opened next returns through onActivityResult with
                    // code 9, which reloads everything.
                    mStateMachine.runEvent(event);

                    openForm.run();
                }
            });

            if(mNextConfirm != null) {
                actionController.openConfirmDialog(mNextConfirm);
            } else {
                actionController.perform();
            }
        } else {
            openForm.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both form launches use request code 9, so a returning form reloads the job whatever its
        // result code; other codes go only to the base class.
        if (requestCode == 9) {
            Log.d("Ralvilia", "ShowJobActivity@onActivityResult");
            refresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void configFormWorkflow() {
        // Looks up the "workflow" map in the forms config, keyed by the job's current state
        // string. The entry for that state holds the form, label, negative_form, negative_label,
        // action and confirm values.
        Map formsForState = (Map) ((Map) getForms().get("workflow")).get(mJob.getState());

        if(formsForState != null) {
            mNextFormName = (String) formsForState.get("form");
            mNextFormLabel = (String) formsForState.get("label");
            mNegativeFormName = (String) formsForState.get("negative_form");
            mNegativeFormLabel = (String) formsForState.get("negative_label");
            mNextAction = (String) formsForState.get("action");
            mNextConfirm = (String) formsForState.get("confirm");
        } else {
            // A state with no entry clears all six fields, so values from the previous state do
            // not carry over to the buttons.
            mNextConfirm = null;
            mNextAction = null;
            mNegativeFormLabel = null;
            mNegativeFormName = null;
            mNextFormLabel = null;
            mNextFormName = null;
            Log.d("Ralvilia", "No config has been found for state = " + mJob.getState());
        }
    }

    public Map<String, Object> getForms() {
        // Scans the account's "forms" list items for the first whose code equals the job's service
        // type id, written as a whole number. For example, an id stored as 12.0 becomes "12"
        // through intValue(). That item's data map is the forms config.
        ListItemsRepository repository = new ListItemsRepository(this);
        Iterable<ListItem> items = repository.getItems(getAccount().getName(), "forms");

        ListItem item = null;
        for(ListItem i : items) {
            String jobServiceTypeId = String.valueOf(((Number) mJob.getServiceType().get("id")).intValue());
            String listItemServiceTypeId = i.getCode();

            Log.d("Ralvilia", "serviceCode=" + jobServiceTypeId + " itemCode=" + i.getCode());
            if(!jobServiceTypeId.equals(listItemServiceTypeId)) {
                continue;
            }

            item = i;
            break;
        }

        return item.getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Ralvilia", "ShowJobActivity@onResume");
        // Runs each time the screen comes to the front, including right after onCreate, so the job
        // and buttons reflect the stored state.
        refresh();
    }

    private void refresh() {
        loadJob();
        // With a read-only job, only the job is reloaded; the machine, config and buttons keep
        // what onCreate built.
        if(mJob != null && mReadOnlyJob == null) {
            Log.d("Ralvilia", "Refreshed job = " + mJob.getState());
            getUserContext().setJob(mJob);

            // This is required because the mStateMachine need the refreshed mJob
            // It's bad because we create an instance everytime we refresh the activity.
            mStateMachine = new StateMachine(this, mJob, getWorkflow(), getSync());
            // Must follow the new machine, because it reads the refreshed job's state, and must
            // come before the redraw, which reads the labels it sets.
            configFormWorkflow();

            updateStateSensitiveComponents(mStateMachine.current());
        }
    }

    private void updateStateSensitiveComponents(String state) {
        mStateLabel.setText("");

        // When another job is ongoing and simultaneous jobs are off, execute is hidden.
        // Not-execute is hidden in the finished, not-finished and canceled states, and otherwise
        // shown disabled with an in-progress label.
        if(blockAllOptions()) {
            btnExecute.setVisibility(View.GONE);

            if (state.equals(Workflows.WorkflowStatesNames.FINISHED.state()) || state.equals(Workflows.WorkflowStatesNames.NOT_FINISHED.state()) || state.equals(Workflows.WorkflowStatesNames.CANCELED.state())) {
                btnNotExecute.setVisibility(View.GONE);
            } else {
                btnNotExecute.setVisibility(View.VISIBLE);
                btnNotExecute.setEnabled(false);
                btnNotExecute.setText(getString(R.string.btn_other_service_in_progress));
            }

            return;
        }

        // Back to its first look, should another job have blocked it before.
        btnNotExecute.setEnabled(true);
        btnNotExecute.setText(getString(R.string.btn_not_execute));
        btnNotExecute.setVisibility(View.GONE);

        // A null state hides both buttons and leaves the state label blank.
        if(state == null) {
            btnNotExecute.setVisibility(View.GONE);
            btnExecute.setVisibility(View.GONE);
            return;
        }

        if(state.equals(Workflows.WorkflowStatesNames.OPEN.state())) {
            btnExecute.setVisibility(View.VISIBLE);
            if(isEnRouteFeatureOn()) {
                btnExecute.setText(getString(R.string.btn_in_route));
            } else {
                btnExecute.setText(getString(R.string.btn_check_in));
            }
        } else if(state.equals(Workflows.WorkflowStatesNames.ENROUTE.state())) {
            btnNotExecute.setVisibility(View.VISIBLE);
            btnNotExecute.setText(getString(R.string.btn_not_execute));

            btnExecute.setVisibility(View.VISIBLE);
            btnExecute.setText(getString(R.string.btn_check_in));
        } else if(state.equals(Workflows.WorkflowStatesNames.CHECKED_IN.state())) {
            btnNotExecute.setVisibility(View.VISIBLE);

            btnExecute.setVisibility(View.VISIBLE);
            btnExecute.setText(getString(R.string.btn_start));
        } else {
            btnNotExecute.setVisibility(View.GONE);
            btnExecute.setVisibility(View.GONE);

            if(mNegativeFormLabel != null) {
                btnNotExecute.setVisibility(View.VISIBLE);
                btnNotExecute.setText(mNegativeFormLabel);
            }

            if(mNextFormLabel != null) {
                btnExecute.setVisibility(View.VISIBLE);
                btnExecute.setText(mNextFormLabel);
            }
        }

        // The state label text comes from the account's state-to-label mapping.
        String label = getAccount().mapStateToLabel(state);
        mStateLabel.setText(label);
    }

    /**
     * This account feature decides whether an OPEN job goes through en route before check-in.
     */
    private boolean isEnRouteFeatureOn() {
        return getAccount().isFeatureEnabled("feature.enroute_event");
    }

    /**
     * Returns true only when simultaneous jobs are off and some other job of the account is in
     * Job.ONGOING_STATES. The current job is skipped by id, so its own ongoing state does not
     * block it.
     */
    private boolean blockAllOptions() {
        if (getAccount().isFeatureEnabled("feature.allow_simultaneous")) {
            return false;
        } else {
            for (Job j : mJobsRepository.getJobs(getAccount().getName()).get()) {
                if(!j.getId().equals(mJob.getId())) {
                    String state = j.getState();
                    if(Job.ONGOING_STATES.contains(state)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}

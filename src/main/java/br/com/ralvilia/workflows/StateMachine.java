/*
 * Moves a job through a Workflow by recording events. Each runEvent copies the job's current state
 * into the event data and asks the workflow, in tolerant mode, for the target state. Then, in one
 * database transaction, it runs the optional extra callable, stores the event and saves the job
 * with its new state. Calls on one instance are serialized on a private lock. Afterwards it
 * requests an immediate sync, by default, using the authority and account type read from the
 * application's manifest metadata.
 */
package br.com.ralvilia.workflows;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseHelper;
import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.sync.Sync;
import br.com.ralvilia.sync.SyncUtils;
import br.com.ralvilia.ui.utils.WatchDog;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * State Machine
 */
@SuppressWarnings("all")
public class StateMachine {

    /**
     * The lock is per instance, so two StateMachines built for the same job do not exclude each
     * other.
     */
    private final Object mutex = new Object();

    private final Job job;
    private final Workflow workflow;
    private final EventsRepository eventsRepository;
    private final JobsRepository jobsRepository;
    private final Sync sync;
    private final Context context;

    public StateMachine(Context context, Job job, Workflow workflow, Sync sync) {
        this.context = context;
        this.job = job;
        this.workflow = workflow;
        this.sync = sync;
        this.eventsRepository = new EventsRepository(context);
        this.jobsRepository = new JobsRepository(context);
    }

    public String current() {
        return job.getState();
    }

    public String runEvent(final Event event, final Callable<Void> extraCall) {
        return this.runEvent(event, extraCall, true);
    }

    public String runEvent(final Event event, final Callable<Void> extraCall, boolean trySync) {
        String newState;
        try {
            synchronized (mutex) {
                final String targetState;

                // Force event data
                HashMap<String, String> data = event.getData();
                // An event without data gets a new map so that the state can always be recorded.
                if (data == null) {
                    data = new HashMap<String, String>();
                    event.setData(data);
                }
                if (data != null) {
                    // This runs before nextState, so the event keeps the state it leaves, not the
                    // one it enters.
                    data.put("state", job.getState());
                }

                // Compute new state
                newState = workflow.nextState(job.getState(), event.getType(), true);
                // In tolerant mode an unknown state comes back unchanged, and the job then stays
                // where it is. The final copy lets the anonymous Callable capture the target.
                targetState = newState;
                Log.d("Ralvilia", "Workflow: current=" + job.getState() + " type=" +
                        event.getType() + " newState=" + targetState);

                // Run transaction
                execute(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Perform extra call... if there's any
                        if (extraCall != null) {
                            // Failures of the extra call are reported and swallowed, so the event
                            // and the state change are still persisted.
                            try {
                                extraCall.call();
                            } catch (Exception ex) {
                                WatchDog.seeIt(ex);
                            }
                        }

                        // Persist new events
                        eventsRepository.add(event);

                        // Switch state of job
                        jobsRepository.update(job);
                        jobsRepository.updateState(job, targetState);
                        // The in-memory state changes only after both database updates succeed. If
                        // they throw, the transaction rolls back and the job object keeps its old
                        // state.
                        job.setState(targetState);

                        return null;
                    }
                });
            }
        } catch (SQLException e) {
            // SQL failures are reported and then surfaced to the caller as an unchecked exception.
            WatchDog.seeIt(e);
            throw new RuntimeException();
        } finally {
            // Being in finally, the sync request goes out even when the transaction failed.
            if (trySync) {
                this.trySync();
            }
        }
        return newState;
    }

    public String runEvent(final Event event) {
        return this.runEvent(event, null, true);
    }

    private void trySync() {
        // Both metadata keys must be present in the manifest's application meta-data for this call
        // to get its values.
        SyncUtils.syncImmediately(context, sync,
                getMetadata(context, "syncadapter_authority"),
                getMetadata(context, "syncadapter_account_type"), 1);
    }

    private void execute(final Callable<Void> consumer) throws SQLException {
        // The transaction runs on the app's shared ORMLite connection source, so all writes in the
        // callable commit or roll back together.
        TransactionManager.callInTransaction(DatabaseHelper.getDatabaseHelper(context).getConnectionSource(),
                consumer);
    }

    public static String getMetadata(final Context context, String key) {
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An application with no meta-data at all throws here. A single missing key just makes
            // Bundle.getString return null.
            if (ai.metaData == null) {
                throw new RuntimeException("Metadata not found: " + key);
            }
            return ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}

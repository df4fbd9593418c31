/*
 * Stores Job rows and hands them out as Results lists that this repository remembers, so later
 * writes can push new data to them. onChanged upserts each incoming job with its customer,
 * reporter and assignee, rebuilds its tasks and their packages, then calls updateResults on every
 * remembered list. Single columns are changed through DatabaseUtils.update keyed on the job id.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.JobPackage;
import br.com.ralvilia.api.models.Task;
import br.com.ralvilia.ui.utils.WatchDog;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class JobsRepository extends BaseRepository<Job, Long> implements Results.OnDataChanged<Job> {

    private final Context context;
    /**
     * Every list from getJobs or getJobsForRoute is added here and held strongly; none is ever
     * removed, so each receives every later change.
     */
    private final List<Results<Job>> boundedResults = new ArrayList<>();

    public JobsRepository(Context context) {
        super(context, Job.class);
        this.context = context;
    }

    public Job refresh(Job job) {
        return getById(job.getId());
    }

    public Job getById(Integer jobId) {
        RuntimeExceptionDao<Job, Long> dao = getGenericDao();
        // The Integer id is unboxed and widened to Long; a null id throws on unboxing.
        return dao.queryForId(Long.valueOf(jobId));
    }

    public Job getById(Long jobId) {
        RuntimeExceptionDao<Job, Long> dao = getGenericDao();
        return dao.queryForId(jobId);
    }

    public Results<Job> getJobsForRoute(String account, Integer routeId) {
        try {
            QueryBuilder<Job, Long> builder = getGenericDao().queryBuilder();
            // Only routeId filters; rows are ordered by the backquoted index column, quoted
            // because index is an SQL keyword.
            PreparedQuery<Job> query = builder.orderByRaw("`index` ASC").where()
                    .eq("routeId", routeId)
                    .prepare();
            List<Job> jobs = getGenericDao().query(query);
            Log.d("Ralvilia", "JobsRepository#getJobs returning = "+jobs);
            Results<Job> results = new Results<>(jobs);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            // SQLException is wrapped unchecked so callers need no handling.
            throw new RuntimeException(e);
        }
    }

    public Results<Job> getJobs(String account) {
        try {
            QueryBuilder<Job, Long> builder = getGenericDao().queryBuilder();
            // Same ordering as the route query, filtered by account instead.
            PreparedQuery<Job> query = builder.orderByRaw("`index` ASC").where()
                    .eq("account", account)
                    .prepare();
            List<Job> jobs = getGenericDao().query(query);
            Log.d("Ralvilia", "JobsRepository#getJobs returning = "+jobs);
            Results<Job> results = new Results<>(jobs);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void remove(Job job) {
        RuntimeExceptionDao<Job, Long> dao = getGenericDao();
        dao.delete(job);
    }

    public void updateState(Job job, String state) throws SQLException {
        // Changes only the state column of the row whose id matches; other fields of the in-memory
        // job are not written.
        DatabaseUtils.update(context, Job.class, "id", String.valueOf(job.getId()), "state", state);
    }

    public void updateFinishedAt(Job job, Date now) throws SQLException {
        DatabaseUtils.update(context, Job.class, "id", String.valueOf(job.getId()), "finishedAt", now);
    }

    public void updateData(Job job, HashMap<String, String> dataMap) throws SQLException {
        DatabaseUtils.update(context, Job.class, "id", String.valueOf(job.getId()), "data", dataMap);
    }

    public void update(Job job) throws SQLException {
        DatabaseUtils.createOrUpdate(context, job);
    }

    /**
     * Deletes every job row; any SQLException is ignored.
     */
    public void clear() {
        try {
            DatabaseUtils.deleteAll(context, Job.class);
        } catch (SQLException e) {
        }
    }

    @Override
    public void onChanged(final List<Job> change) {
        // onChanged never deletes jobs missing from the change, so callers wanting a full
        // replacement must run clear first.
        Log.w("Ralvilia", "call #clear before if you want it.");

        for (final Job job : change) {
            try {
                // Removes the job's stored tasks first so tasks no longer in the job do not
                // linger; a failed delete is reported and the job is still written.
                DatabaseUtils.delete(context, Task.class, "job_id", job.getId());
            } catch (SQLException e) {
                WatchDog.seeIt(e);
            }

            if (job.getCustomer() != null) DatabaseUtils.createOrUpdate(context, job.getCustomer());
            if (job.getReportedBy() != null) DatabaseUtils.createOrUpdate(context, job.getReportedBy());
            if (job.getAssignedTo() != null) {
                // The assignee is always stored with role driver, overwriting the role it came
                // with.
                job.getAssignedTo().setRole("driver");
                DatabaseUtils.createOrUpdate(context, job.getAssignedTo());
            }

            Dao.CreateOrUpdateStatus status = (Dao.CreateOrUpdateStatus) DatabaseUtils
                    .createOrUpdate(context, job);

            if (job.getTasks() != null) {

                final RuntimeExceptionDao<Task, Long> taskDao = getGenericDaoOf(Task.class, Long.class);
                final RuntimeExceptionDao<JobPackage, String> pkgDao = getGenericDaoOf(JobPackage.class, String.class);
                // All tasks of one job are written in one ORMLite batch; each task gets its job
                // set before saving so the job reference is stored, and its package is upserted
                // alongside.
                taskDao.callBatchTasks(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        for (Task task : job.getTasks()) {
                            task.setJob(job);
                            taskDao.createOrUpdate(task);
                            pkgDao.createOrUpdate(task.getJobPackage());
                        }
                        return null;
                    }

                });

            }

            Log.d("Ralvilia", "JobsRepository " + job.getId() + " created=" + status.isCreated() + " updated=" + status.isUpdated());
        }

        // Pushes the change list itself, not a fresh query, to every remembered Results.
        notifyDataChanged(change);
    }

    private void notifyDataChanged(List<Job> change) {
        for (Results<Job> results : boundedResults)
            results.updateResults(change);
    }
}

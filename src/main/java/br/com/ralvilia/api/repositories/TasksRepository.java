/*
 * Reads and writes Task rows and the JobPackage rows attached to them. Each list query builds an
 * ORMLite query ordered by ID and wraps the rows in a Results. That Results is registered in a
 * weak set, so it is held only while its caller keeps it. updateAll and remove set the dirty flag,
 * getDirtyTasks and getCompletedTasks read it, and clearTasks resets it. Multi-row writes run
 * through DatabaseUtils.executeInTransaction, while remove and clearTasks write row by row; query
 * failures surface as unchecked RuntimeExceptions.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.JobPackage;
import br.com.ralvilia.api.models.Task;
import br.com.ralvilia.api.utils.LogUtils;
import br.com.ralvilia.ui.utils.WatchDog;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

public class TasksRepository extends BaseRepository<Task, Long> {
    /**
     * Kept for the DatabaseUtils calls, which all take the context.
     */
    private final Context context;

    /**
     * Weak keys: a Results stays in this set only while something else references it, so handing
     * out many Results does not keep them alive.
     */
    private final Set<Results<Task>> boundedResults = Collections.newSetFromMap(new WeakHashMap<Results<Task>, Boolean>());

    public TasksRepository(Context context) {
        super(context, Task.class);
        this.context = context;
    }

    /**
     * Selects tasks whose status is "success" and that are still dirty, that is, written by
     * updateAll or remove and not since reset by clearTasks.
     */
    public Results<Task> getCompletedTasks(String account) {

        try {
            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();

            Where<Task, Long> where = queryBuilder.orderByRaw("ID").where();
            where.eq("status", "success").and().eq("dirty", Boolean.TRUE);
            queryBuilder.orderByRaw("ID");
            queryBuilder.setWhere(where);

            // Rows come back in ascending ID order because of orderByRaw("ID").
            List<Task> tasks = getGenericDao().query(queryBuilder.prepare());
            Log.d("Ralvilia", "TasksRepository#getCompletedTasks returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns every task with dirty true, soft-deleted ones included, since deleted is not
     * filtered here; clearTasks can then set dirty back to false.
     */
    public Results<Task> getDirtyTasks(String account) {

        try {
            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();

            Where<Task, Long> where = queryBuilder.orderByRaw("ID").where();
            where.eq("dirty", Boolean.TRUE);
            queryBuilder.orderByRaw("ID");
            queryBuilder.setWhere(where);

            List<Task> tasks = getGenericDao().query(queryBuilder.prepare());
            Log.d("Ralvilia", "TasksRepository#getDirtyTasks returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns only soft-deleted tasks, the rows that remove marked with deleted true and that
     * deleteByUuids can later delete outright.
     */
    public Results<Task> getUnscopedTasks(String account) {

        try {
            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();

            Where<Task, Long> where = queryBuilder.orderByRaw("ID").where();
            where.eq("deleted", Boolean.TRUE);
            queryBuilder.orderByRaw("ID");
            queryBuilder.setWhere(where);

            List<Task> tasks = getGenericDao().query(queryBuilder.prepare());
            Log.d("Ralvilia", "TasksRepository#getTasks returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Live tasks (deleted false) of one job that match both type and status; a job with no such
     * tasks gives an empty Results, not null.
     */
    public Results<Task> getTasks(String account, Job job, String type, String status) {

        try {
            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            List<Task> tasks = getGenericDao().query(queryBuilder.orderByRaw("ID").where()
                    .eq("deleted", Boolean.FALSE).and().eq("job_id", job.getId()).and().eq("status", status).and().eq("type", type).prepare());
            Log.d("Ralvilia", "TasksRepository#getTasks1(job) returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same filter as the four-argument getTasks, plus an exact match on the subType column.
     */
    public Results<Task> getTasks(String account, Job job, String type, String delivery_sub_type, String status) {

        try {
            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            List<Task> tasks = getGenericDao().query(queryBuilder.orderByRaw("ID").where()
                    .eq("deleted", Boolean.FALSE).and().eq("job_id", job.getId()).and().eq("status", status).and().eq("type", type).and().eq("subType", delivery_sub_type).prepare());
            Log.d("Ralvilia", "TasksRepository#getTasks2(job) returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * No status filter, so tasks of every status for the job and type are returned.
     */
    public Results<Task> getTasks(String account, Job job, String type) {
        try {
            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            List<Task> tasks = getGenericDao().query(queryBuilder.orderByRaw("ID").where()
                    .eq("deleted", Boolean.FALSE).and().eq("job_id", job.getId()).and().eq("type", type).prepare());
            Log.d("Ralvilia", "TasksRepository#getTasks(job) returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    public Results<Task> getTasksAndPackageType(String account, Job job, String type, String package_type) {
        try {
            // A second builder over JobPackage whose where clause filters on package type; once
            // joined below, it restricts tasks to those whose package has that type.
            QueryBuilder<JobPackage, String> packagesQueryBuilder = getGenericDaoOf(JobPackage.class, String.class).queryBuilder();
            packagesQueryBuilder.where().eq("type", package_type);

            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            // ORMLite's join is an inner join, so a task without a package, or whose package has
            // another type, is left out. For example, with three live tasks of the job and type,
            // two of whose packages have the requested type, two tasks are returned.
            List<Task> tasks = getGenericDao().query(queryBuilder.orderByRaw("ID")
                    .join(packagesQueryBuilder)
                    .where()
                    .eq("deleted", Boolean.FALSE).and().eq("job_id", job.getId()).and().eq("type", type).prepare());
            Log.d("Ralvilia", "TasksRepository#getTasksAndPackageType(job) returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same as getTasksAndPackageTypeAndTaskStatus, except that the joined package must also have
     * scanBarcode set; countScaneableDeliveryTasksByTypeAndStatus counts the same set.
     */
    public Results<Task> getScaneableTasksAndPackageTypeAndTaskStatus(String account, Job job, String type, String package_type, String state) {
        try {
            QueryBuilder<JobPackage, String> packagesQueryBuilder = getGenericDaoOf(JobPackage.class, String.class).queryBuilder();

            // Adds scanBarcode true to the package filter, so only packages flagged for barcode
            // scanning qualify.
            packagesQueryBuilder.where().eq("type", package_type).and().eq("scanBarcode", true);

            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            List<Task> tasks = getGenericDao().query(queryBuilder.orderByRaw("ID")
                    .join(packagesQueryBuilder)
                    .where()
                    .eq("deleted", Boolean.FALSE).and().eq("status", state).and().eq("job_id", job.getId()).and().eq("type", type).prepare());
            Log.d("Ralvilia", "TasksRepository#getScaneableTasksAndPackageTypeAndTaskStatus(job) returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Adds a task status filter to the join used by getTasksAndPackageType;
     * countDeliveryTasksByTypeAndStatus counts the same rows.
     */
    public Results<Task> getTasksAndPackageTypeAndTaskStatus(String account, Job job, String type, String package_type, String state) {
        try {
            QueryBuilder<JobPackage, String> packagesQueryBuilder = getGenericDaoOf(JobPackage.class, String.class).queryBuilder();
            packagesQueryBuilder.where().eq("type", package_type);

            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            List<Task> tasks = getGenericDao().query(queryBuilder.orderByRaw("ID")
                    .join(packagesQueryBuilder)
                    .where()
                    .eq("deleted", Boolean.FALSE).and().eq("status", state).and().eq("job_id", job.getId()).and().eq("type", type).prepare());
            Log.d("Ralvilia", "TasksRepository#getTasksAndPackageTypeAndTaskStatus(job) returning = " + tasks.size());
            Results<Task> results = new Results<Task>(tasks);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    public void save(final Task... tasks) throws SQLException {
        // All tasks are written inside one DatabaseUtils transaction, each after its package, so
        // the package row exists when the task row that refers to it is stored.
        DatabaseUtils.executeInTransaction(context, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Task task : tasks) {
                    DatabaseUtils.createOrUpdate(context, task.getJobPackage());
                    DatabaseUtils.createOrUpdate(context, task);
                }

                return null;
            }
        });
    }

    /**
     * Soft delete. The task update writes only the task row, so the package's deleted flag is
     * written separately by uuid, when the task has a package. These two writes are not in one
     * transaction: if the second fails, the task is already marked.
     */
    public void remove(Task task) {
        // Setting dirty keeps the soft-deleted task in getDirtyTasks until clearTasks resets it.
        // Setting deleted moves it out of the live getTasks queries and into getUnscopedTasks.
        task.setDirty(true);
        task.setDeleted(true);
        if (task.getJobPackage() != null) task.getJobPackage().setDeleted(true);
        getGenericDao().update(task);

        try {
            if (task.getJobPackage() != null)
                DatabaseUtils.update(context, JobPackage.class, "uuid", task.getJobPackage().getUuid(), "deleted", Boolean.TRUE);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores a package on its own, with no task, through DatabaseUtils.createOrUpdate.
     */
    public void add(JobPackage jobPackage) {
        DatabaseUtils.createOrUpdate(context, jobPackage);
    }

    /**
     * Hard delete, unlike remove: rows are matched by uuid rather than id, the package goes before
     * its task, and the whole list is deleted in one transaction.
     */
    public void deleteByUuids(final List<Task> tasks) throws SQLException {
        DatabaseUtils.executeInTransaction(context, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Task task : tasks) {
                    LogUtils.LOGD("Deleted => " + task);
                    // A task without a package deletes only its own row.
                    if (task.getJobPackage() != null)
                        DatabaseUtils.delete(context, JobPackage.class, "uuid", task.getJobPackage().getUuid());

                    DatabaseUtils.delete(context, Task.class, "uuid", task.getUuid());
                }

                return null;
            }
        });
    }

    /**
     * Creates the tasks that have no id yet and updates the rest, marking every one dirty, all
     * within one transaction.
     */
    public void updateAll(final List<Task> items) {
        try {
            DatabaseUtils.executeInTransaction(context, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Task task : items) {
                        // A null id counts as never stored. For example, a list holding one new
                        // task and one loaded task gives one create, with its package written
                        // after it, and one update.
                        if (task.getId() == null) {
                            LogUtils.LOGD("Created => " + task);
                            task.setDirty(true);
                            getGenericDao().create(task);
                            // Only new tasks get their package written; updating an existing task
                            // leaves its package row as it was.
                            DatabaseUtils.createOrUpdate(context, task.getJobPackage());
                        } else {
                            LogUtils.LOGD("Updated => " + task);
                            task.setDirty(true);
                            getGenericDao().update(task);
                        }
                    }

                    return null;
                }
            });
        } catch (SQLException e) {
            // The failure is reported to WatchDog.seeIt first and then rethrown unchecked, so the
            // caller still sees it.
            WatchDog.seeIt(e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Each task is updated in its own statement with no transaction, so the tasks before a failing
     * update stay reset.
     */
    public void clearTasks(List<Task> tasks) {
        for (Task task : tasks) {
            task.setDirty(false);
            getGenericDao().update(task);
        }
    }

    /**
     * Counts the rows getTasksAndPackageType would return, with the task type passed as modality.
     * setCountOf turns the prepared query into a SELECT COUNT, which countOf reads.
     */
    public Long countDeliveryTasksByType(String account, Job job, String modality, String package_type) {
        try {
            QueryBuilder<JobPackage, String> packagesQueryBuilder = getGenericDaoOf(JobPackage.class, String.class).queryBuilder();
            packagesQueryBuilder.where().eq("type", package_type);

            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            return getGenericDao().countOf(queryBuilder.setCountOf(true).orderByRaw("ID")
                    .join(packagesQueryBuilder)
                    .where()
                    .eq("deleted", Boolean.FALSE)
                    .and()
                    .eq("job_id", job.getId()).and()
                    .eq("type", modality).prepare());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Counts the rows getTasksAndPackageTypeAndTaskStatus would return for the same job, types and
     * status.
     */
    public Long countDeliveryTasksByTypeAndStatus(String account, Job job, String modality, String package_type, String status) {
        try {
            QueryBuilder<JobPackage, String> packagesQueryBuilder = getGenericDaoOf(JobPackage.class, String.class).queryBuilder();
            packagesQueryBuilder.where().eq("type", package_type);

            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            return getGenericDao().countOf(queryBuilder.setCountOf(true).orderByRaw("ID")
                    .join(packagesQueryBuilder)
                    .where()
                    .eq("deleted", Boolean.FALSE).and()
                    .eq("status", status).and()
                    .eq("job_id", job.getId()).and()
                    .eq("type", modality).prepare());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Counts what getScaneableTasksAndPackageTypeAndTaskStatus would return, with the package type
     * and scanBarcode true both required.
     */
    public Long countScaneableDeliveryTasksByTypeAndStatus(String account, Job job, String modality, String package_type, String status) {
        try {
            QueryBuilder<JobPackage, String> packagesQueryBuilder = getGenericDaoOf(JobPackage.class, String.class).queryBuilder();
            packagesQueryBuilder.where().eq("type", package_type).and().eq("scanBarcode", true);

            QueryBuilder<Task, Long> queryBuilder = getGenericDao().queryBuilder();
            return getGenericDao().countOf(queryBuilder.setCountOf(true).orderByRaw("ID")
                    .join(packagesQueryBuilder)
                    .where()
                    .eq("deleted", Boolean.FALSE).and()
                    .eq("status", status).and()
                    .eq("job_id", job.getId()).and()
                    .eq("type", modality).prepare());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Reads job packages by type and soft-deletes them. Both queries order by ROWID, register the
 * returned Results in a weakly held set and wrap SQLExceptions unchecked. remove marks the package
 * deleted and its tasks deleted and dirty instead of removing rows.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.JobPackage;
import br.com.ralvilia.api.models.Task;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class PackagesRepository extends BaseRepository<JobPackage, String> {

    private final Context context;
    /**
     * Weak keys let a Results be garbage-collected once callers drop it.
     */
    private final Set<Results<JobPackage>> boundedResults = Collections.newSetFromMap(new WeakHashMap<Results<JobPackage>, Boolean>());

    public PackagesRepository(Context context) {
        super(context, JobPackage.class);
        this.context = context;
    }

    /**
     * Get the packages of the given type that have a uuid or are deleted, in the order they were
     * stored (the table has no ID column; ROWID keeps that order).
     * The account and sortByOrder parameters are not used.
     */
    public Results<JobPackage> getUnscopedPackages(String account, String scope, String[] sortByOrder) {
        try {
            QueryBuilder<JobPackage, String> builder = getGenericDao().queryBuilder();

            Where<JobPackage, String> where = builder.orderByRaw("ROWID")
                    .where();
            where.and(where.eq("type", scope),
                    where.or(where.isNotNull("uuid"), where.eq("deleted", true)));
            builder.orderByRaw("ROWID");
            builder.setWhere(where);

            List<JobPackage> packages = getGenericDao().query(builder.prepare());
            Log.d("Ralvilia", "PackagesRepository#getPackages returning = "+packages);
            Results<JobPackage> results = new Results<>(packages);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Results<JobPackage> getPackages(String account, Job job, String scope, String[] orderBy) {
        try {
            QueryBuilder<JobPackage, String> builder = getGenericDao().queryBuilder();
            // Returns every non-deleted package of the given type in insertion order.
            PreparedQuery<JobPackage> query = builder.orderByRaw("ROWID").where()
                    .eq("deleted", false)
                    .and()
                    .eq("type", scope)
                    .prepare();
            List<JobPackage> packages = getGenericDao().query(query);
            Log.d("Ralvilia", "PackagesRepository#getPackages(job) returning = "+packages);
            Results<JobPackage> results = new Results<>(packages);
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void remove(JobPackage pkg) throws SQLException {
        // Soft delete: the row stays with deleted set, which getPackages filters out but
        // getUnscopedPackages still returns.
        pkg.setDeleted(true);
        getGenericDao().update(pkg);
        try {
            // Two separate updates on Task rows whose package_uuid equals this package's uuid, one
            // setting deleted and one dirty; if the first fails the second does not run, the error
            // is rethrown unchecked, and the package row stays marked deleted.
            DatabaseUtils.update(context, Task.class, "package_uuid", pkg.getUuid(), "deleted", true);
            DatabaseUtils.update(context, Task.class, "package_uuid", pkg.getUuid(), "dirty", true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void add(JobPackage pack) {
        DatabaseUtils.createOrUpdate(context, pack);
    }

}

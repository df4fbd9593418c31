/*
 * Static helpers that run ORMLite inserts, deletes, updates and transactions for any entity class
 * passed in. Each method gets a RuntimeExceptionDao from the DatabaseHelper for the given Context.
 * The collection variants call the single-object methods in turn and gather their results. Delete
 * and update build a statement with a builder, log the SQL through LogUtils, run it, and then log
 * a summary line.
 */
package br.com.ralvilia.api.database;

import android.content.Context;

import br.com.ralvilia.api.utils.LogUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class DatabaseUtils {

    /**
     * Returns one result per element, in iteration order, so result[i] belongs to the i-th
     * element. An empty collection gives an empty array, and a null collection throws
     * NullPointerException at size().
     */
    public static <T> Object[] createFromCollection(Context context, Collection<T> collection) {
        Object[] result = new Object[collection.size()];
        int i = 0;
        for (T t : collection) {
            result[i++] = create(context, t);
        }

        return result;
    }

    /**
     * Same gathering as createFromCollection, but each element goes through createIfNotExists, so
     * an element whose id is already stored is not inserted again.
     */
    public static <T> Object[] createIfNotExistsFromCollection(Context context, Collection<T> collection) {
        Object[] result = new Object[collection.size()];
        int i = 0;
        for (T t : collection) {
            result[i++] = createIfNotExists(context, t);
        }

        return result;
    }

    public static <T> Object create(Context context, T object) {
        // The DAO is chosen by the object's runtime class, so a subclass instance uses its own
        // class's DAO, and a null object throws NullPointerException here.
        RuntimeExceptionDao dao = DatabaseHelper.getDatabaseHelper(context)
                                                .getRuntimeExceptionDao(object.getClass());

        // Returns the boxed row count reported by ORMLite. RuntimeExceptionDao rethrows a
        // SQLException as an unchecked exception, so callers are not forced to catch it.
        return dao.create(object);
    }

    public static <T> Object createIfNotExists(Context context, T object) {
        RuntimeExceptionDao dao = DatabaseHelper.getDatabaseHelper(context)
                                                .getRuntimeExceptionDao(object.getClass());

        // ORMLite returns the stored row when one with the same id exists, otherwise the object it
        // just created.
        return dao.createIfNotExists(object);
    }

    public static <T> Object createOrUpdate(Context context, T object) {
        RuntimeExceptionDao dao = DatabaseHelper.getDatabaseHelper(context)
                                                .getRuntimeExceptionDao(object.getClass());

        // Returns ORMLite's CreateOrUpdateStatus, which tells whether the row was inserted or
        // updated.
        return dao.createOrUpdate(object);
    }

    public static <T> void deleteAll(Context context, Class<T> clazz) throws SQLException {
        RuntimeExceptionDao dao = DatabaseHelper.getDatabaseHelper(context)
                                                .getRuntimeExceptionDao(clazz);
        // No where clause is added, so the prepared delete removes every row of the table.
        DeleteBuilder db = dao.deleteBuilder();
        logRunningSQL(db.prepareStatementString());
        dao.delete(db.prepare());
        LogUtils.LOGD("Deleted all " + clazz.getName());
    }

    public static <T> void delete(Context context, Class<T> clazz, String key, Integer value) throws SQLException {
        // The integer is turned into text, so 5 matches "5". A null Integer becomes the string
        // "null", not SQL NULL.
        delete(context, clazz, key, String.valueOf(value));
    }

    public static <T> void delete(Context context, Class<T> clazz, String key, String value) throws SQLException {
        RuntimeExceptionDao dao = DatabaseHelper.getDatabaseHelper(context)
                                                .getRuntimeExceptionDao(clazz);
        DeleteBuilder db = dao.deleteBuilder();
        // Removes only rows whose key column equals value. If no row matches, nothing is deleted
        // and no error is raised.
        db.where().eq(key, value);
        logRunningSQL(db.prepareStatementString());
        dao.delete(db.prepare());
        LogUtils.LOGD("Deleted " + clazz.getName() + " where " + key + " = " + value);
    }

    public static <T> void update(Context context, Class<T> clazz,
            String key, String value, String column, Object realValue) throws SQLException {
        RuntimeExceptionDao dao = DatabaseHelper.getDatabaseHelper(context)
                                                .getRuntimeExceptionDao(clazz);
        UpdateBuilder ub = dao.updateBuilder();
        // The filter is applied only when both key and value are given. With either one null, the
        // update sets column on every row of the table.
        if (key != null && value != null) {
            ub.where().eq(key, value);
        }
        ub.updateColumnValue(column, realValue);
        logRunningSQL(ub.prepareStatementString());
        dao.update(ub.prepare());
        LogUtils.LOGD("Updated " + column + " to " + realValue + " on "
                + clazz.getName() + " where " + key + " = "
                + value);
    }

    /**
     * Synchronized on the class, so only one call to this method runs at a time in the process.
     * ORMLite commits when the callable returns and rolls back when it throws.
     */
    synchronized public static void executeInTransaction(Context context, Callable<Void> callable) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
        TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
    }

    private static void logRunningSQL(String sql) {
        LogUtils.LOGD("Running SQL: " + sql);
    }
}

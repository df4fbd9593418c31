/*
 * Gives repositories ORMLite runtime-exception DAOs from the shared DatabaseHelper, for their own
 * entity class or for any other.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;

import br.com.ralvilia.api.database.DatabaseHelper;

import com.j256.ormlite.dao.RuntimeExceptionDao;

public class BaseRepository<T, ID> {

    protected Context context;
    private final Class<T> klass;

    public BaseRepository(Context context, Class<T> klass) {
        this.context = context;
        this.klass = klass;
    }

    public RuntimeExceptionDao<T, ID> getGenericDao() {
        DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
        // Looks up the helper with the stored context on every call.
        return helper.getRuntimeExceptionDao(klass);
    }

    /**
     * The otherId class only fixes the ID type parameter; it is not passed to the helper.
     */
    public <AnotherT, AnotherID> RuntimeExceptionDao<AnotherT, AnotherID> getGenericDaoOf(Class<AnotherT> clazz, Class<AnotherID> otherId) {
        DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
        return helper.getRuntimeExceptionDao(clazz);
    }
}

/*
 * Reads every Account row into a Results list and writes back through onChanged when that list
 * reports a change, replacing the stored accounts with the new list.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Account;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class AccountsRepository extends BaseRepository<Account, String> implements Results.OnDataChanged<Account> {

    private final Context context;

    public AccountsRepository(Context context) {
        super(context, Account.class);
        this.context = context;
    }

    public Results<Account> getAccounts() {
        RuntimeExceptionDao<Account, String> dao = getGenericDao();
        List<Account> accounts = dao.queryForAll();
        Log.d("Ralvilia", "AccountsRepository#getAccounts returning = "+accounts);
        Results<Account> results = new Results<>(accounts);
        // Registering this repository means a change in the returned list is written to the
        // database through onChanged.
        results.setOnDataChanged(this);
        return results;
    }

    @Override
    public void onChanged(List<Account> change) {
        // Replaces the whole table with the given list. A failed delete throws before any upsert.
        // An empty list only clears the table.
        try {
            DatabaseUtils.deleteAll(context, Account.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        for (Account account : change) {
           // The cast expects createOrUpdate to return ORMLite's CreateOrUpdateStatus; its created
           // and updated flags are only logged.
           Dao.CreateOrUpdateStatus status = (Dao.CreateOrUpdateStatus)
                    DatabaseUtils.createOrUpdate(context, account);
            Log.d("Ralvilia", "AccountsRepository "+account.getName()+" created="+status.isCreated()+" updated="+status.isUpdated());
        }
    }

}

package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.User;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Every Results handed out here is kept, with its role, while its caller holds it. onChanged
 * replaces the stored users and pushes the new list, of that role, into all of them.
 */
public class UsersRepository extends BaseRepository<User, Long> implements Results.OnDataChanged<User> {

    private final Context context;
    private final Map<Results<User>, String> boundedResults = new WeakHashMap<Results<User>, String>();

    public UsersRepository(Context context) {
        super(context, User.class);
        this.context = context;
    }

    public void refresh(User user) {
        getGenericDao().refresh(user);
    }

    public void update(User user) {
        getGenericDao().update(user);
    }

    /**
     * Returns all users ordered by NAME. The account argument does not filter the query.
     */
    public Results<User> getUsers(String account) {

        try {
            QueryBuilder<User, Long> queryBuilder = getGenericDao().queryBuilder();
            List<User> users = getGenericDao().query(queryBuilder
                    .orderByRaw("NAME").prepare());
            Log.d("Ralvilia", "UserRepository#getUsers returning = " + users);
            Results<User> results = new Results<User>(users);
            boundedResults.put(results, null);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Filters on the ROLE column and orders by NAME. The Results is registered with its role.
     */
    public Results<User> getUsersByRole(String account, String role) {

        try {
            QueryBuilder<User, Long> queryBuilder = getGenericDao().queryBuilder();
            List<User> users = getGenericDao().query(queryBuilder
                    .orderByRaw("NAME").where().eq("ROLE",role).prepare());
            Log.d("Ralvilia", "UserRepository#getUsers returning = " + users);
            Results<User> results = new Results<User>(users);
            boundedResults.put(results, role);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    public void remove(User user) {
        getGenericDao().delete(user);
    }

    public void updateState(User user, String state) throws SQLException {
        DatabaseUtils.update(context, User.class, "id", String.valueOf(user.getId()), "state", state);
    }

    /**
     * Replaces the whole user table. A failed delete throws before any insert.
     */
    @Override
    public void onChanged(List<User> users) {
        try {
            DatabaseUtils.deleteAll(context, User.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        for (User user : users) {
            Dao.CreateOrUpdateStatus status = (Dao.CreateOrUpdateStatus) DatabaseUtils.createOrUpdate(context, user);
            Log.d("Ralvilia", "UsersRepository " + user.getId() + " created=" + status.isCreated() + " updated=" + status.isUpdated());
        }

        // A Results created by getUsersByRole receives only the users of its role.
        notifyDataChanged(users);
    }

    private void notifyDataChanged(List<User> users) {
        for (Map.Entry<Results<User>, String> bind : boundedResults.entrySet()) {
            List<User> list = users;
            if (bind.getValue() != null) {
                list = new ArrayList<User>();
                for (User user : users) if (bind.getValue().equals(user.getRole())) list.add(user);
            }
            bind.getKey().updateResults(list);
        }
    }
}

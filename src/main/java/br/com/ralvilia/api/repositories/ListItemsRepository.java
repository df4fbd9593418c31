/*
 * Stores list items keyed by account and list name, returns one list sorted by value, and on a
 * change replaces only the lists that the change names.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.ListItem;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListItemsRepository extends BaseRepository<ListItem, Long> implements Results.OnDataChanged<ListItem> {

    private final Context context;

    public ListItemsRepository(Context context) {
        super(context, ListItem.class);
        this.context = context;
    }

    public void refresh(ListItem listItem) {
        // Reloads the given object's fields from its stored row.
        getGenericDao().refresh(listItem);
    }

    public void add(ListItem listItem) {
        DatabaseUtils.createOrUpdate(context, listItem);
    }

    public List<ListItem> getItems(String account, String listName) {
        try {
            QueryBuilder<ListItem, Long> builder = getGenericDao().queryBuilder();
            // Both account and listName must match; items are ordered by the raw VALUE column.
            PreparedQuery<ListItem> query = builder.orderByRaw("VALUE").where()
                    .eq("account", account)
                    .and()
                    .eq("listName", listName)
                    .prepare();
            List<ListItem> items = getGenericDao().query(query);
            Log.d("Ralvilia", "ListItemsRepository#getItems returning = "+items);
            return items;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onChanged(List<ListItem> change) {

        // Each list named in the change is replaced for its account. Its rows are deleted, then the
        // new items are upserted. Lists not named are left alone, and an empty change does nothing.
        Set<List<String>> lists = new HashSet<>();
        for (ListItem li : change) {
            // Two-element lists act as composite keys; List equality compares contents, so items
            // sharing account and list name collapse into one key. Example: three items of (a,
            // colors) and one of (a, sizes) give two keys.
            lists.add(Arrays.asList(li.getAccount(), li.getListName()));
        }

        try {
            // A SQLException in any delete ends this loop and is caught and ignored; the upserts
            // below still run.
            for (List<String> list : lists) {
                DeleteBuilder<ListItem, Long> delete = getGenericDao().deleteBuilder();
                delete.where().eq("account", list.get(0)).and().eq("listName", list.get(1));
                delete.delete();
            }
        } catch (SQLException e) {}

        for (ListItem item : change) {
            DatabaseUtils.createOrUpdate(context, item);
        }
    }
}

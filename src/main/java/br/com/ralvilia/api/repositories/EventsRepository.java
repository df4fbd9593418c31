/*
 * Stores Event rows and queries them per account, optionally also per type, in ID order;
 * removeEvents deletes a given list one row at a time.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Event;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class EventsRepository extends BaseRepository<Event, Long> {

    public EventsRepository(Context context) {
        super(context, Event.class);
    }


    public void add(Event event) {
        DatabaseUtils.create(context, event);
    }

    /**
     * Account and type must both match; results come back ascending by the raw ID column, and
     * every matching stored event is returned.
     */
    public List<Event> getPendingEventsByAccountOfType(String account, String type) throws SQLException {
        QueryBuilder<Event, Long> builder = getGenericDao().queryBuilder();
        PreparedQuery<Event> query = builder.orderByRaw("ID").where()
                                            .eq("account", account)
                                            .and()
                                            .eq("type", type)
                                            .prepare();
        return getGenericDao().query(query);
    }

    public List<Event> getPendingEventsByAccount(String account) throws SQLException {
        QueryBuilder<Event, Long> builder = getGenericDao().queryBuilder();
        PreparedQuery<Event> query = builder.orderByRaw("ID").where()
                                            .eq("account", account)
                                            .prepare();
        return getGenericDao().query(query);
    }

    public void removeEvents(List<Event> all) throws SQLException {
        // Each event is deleted by its ID as a string; a SQLException stops the loop, leaving
        // earlier rows deleted and later ones in place.
        for (Event event : all) DatabaseUtils.delete(context, Event.class, "ID", String.valueOf(event.getId()));
    }
}

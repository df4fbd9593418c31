/*
 * Stores Position rows up to a fixed cap, and reads or clears them all at once through the generic
 * DAO and DatabaseUtils.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.ui.utils.WatchDog;

import java.sql.SQLException;
import java.util.List;

public class PositionsRepository extends BaseRepository<Position, Integer> {

    private long MAX_POSITION_TO_STORE = 5000;

    public PositionsRepository(Context context) {
        super(context, Position.class);
    }

    public long count() {
        return getGenericDao().countOf();
    }

    public void add(Position position) {
        // The check runs before the insert, so at a count of 5000 one more row is still added and
        // the table stops growing at 5001.
        if (count() <= MAX_POSITION_TO_STORE) {
            DatabaseUtils.create(context, position);
        }
    }

    public List<Position> getPositions() {
        return getGenericDao().queryForAll();
    }

    public void clear() {
        try {
            // A failure goes to WatchDog.seeIt and is not rethrown, so the caller returns normally
            // either way.
            DatabaseUtils.deleteAll(context, Position.class);
        } catch (SQLException e) {
            WatchDog.seeIt(e);
        }
    }
}

/*
 * Stores tracks and the positions that belong to them, linking each position through its trackId
 * column. addPosition sets that link before inserting, getPositions reads it back in ID order, and
 * getTracksAndPositions fills every track with its positions. SQL errors come back as unchecked
 * RuntimeExceptions.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.api.models.Track;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TracksRepository extends BaseRepository<Track, Integer> {
    public TracksRepository(Context context) {
        super(context, Track.class);
    }

    public void add(Track track) {
        DatabaseUtils.create(context, track);
    }

    /**
     * Loads all tracks, then runs one position query per track, so three tracks take four queries
     * in total.
     */
    public List<Track> getTracksAndPositions() {
        QueryBuilder<Track, Integer> queryBuilder = getGenericDao().queryBuilder();
        try {
            List<Track> tracks = getGenericDao().query(queryBuilder.orderByRaw("ID").prepare());
            for (Track track : tracks) {
                track.setPositions(getPositions(track));
            }

            return tracks;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Position> getPositions(Track track) {
        QueryBuilder<Position, Integer> queryBuilder = getGenericDaoOf(Position.class, Integer.class).queryBuilder();

        try {
            PreparedQuery<Position> query = queryBuilder.orderByRaw("ID").where().eq("trackId", track.getId()).prepare();
            return getGenericDaoOf(Position.class, Integer.class).query(query);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void addPosition(Track track, Position position) {
        // trackId is copied from the track before the insert, so getPositions(track) finds this
        // position afterwards.
        position.setTrackId(track.getId());
        DatabaseUtils.create(context, position);
    }

    public void removePosition(Position position) {
        try {
            // Deletes by the id column only and leaves the owning track row untouched.
            DatabaseUtils.delete(context, Position.class, "id", position.getId());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}

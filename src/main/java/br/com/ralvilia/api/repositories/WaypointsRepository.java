/*
 * Stores and reads Waypoint rows through the inherited generic DAO and the DatabaseUtils helper.
 * The two update methods each write one date column on the row whose id matches the given
 * waypoint. getWaypoints loads a route's waypoints in index order and wraps them in a Results
 * object. Every Results it hands out is also kept in boundedResults for as long as the repository
 * lives.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Waypoint;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WaypointsRepository extends BaseRepository<Waypoint, Integer> {
	private Context context;
	/**
	 * Gets one entry per getWaypoints call, and nothing shown here removes entries, so the list
	 * grows with every query.
	 */
	private final List<Results<Waypoint>> boundedResults;
	public WaypointsRepository(Context context) {
		super(context, Waypoint.class);
		this.boundedResults = new ArrayList<Results<Waypoint>>();
		this.context = context;
	}
	/**
	 * The waypoint must be non-null with an id, because the id is turned into a string key for the
	 * update helper; updateCheckedoutAt works the same way on its own column.
	 */
	public void updateCheckedinAt(Waypoint waypoint, Date checkedinAt) throws SQLException {
		DatabaseUtils.update(context, Waypoint.class, "id", String.valueOf(waypoint.getId()), "checkedinAt", checkedinAt);
	}
	public void updateCheckedoutAt(Waypoint waypoint, Date checkedoutAt) throws SQLException {
		DatabaseUtils.update(context, Waypoint.class, "id", String.valueOf(waypoint.getId()), "checkedoutAt", checkedoutAt);
	}
	@SuppressWarnings("unchecked")
	public Results<Waypoint> getWaypoints(Integer routeId) {
		try {
			final QueryBuilder<Waypoint, Integer> queryBuilder = getGenericDao().queryBuilder();
			// index is quoted with backticks because INDEX is a reserved SQL word, and orderByRaw
			// passes the text to the database unchanged.
			final Where<Waypoint, Integer> where = queryBuilder.orderByRaw("`index` ASC").where();
			where.eq("routeId", routeId);
			queryBuilder.setWhere(where);
			final List<Waypoint> list = getGenericDao().query(queryBuilder.prepare());
			Log.d("Ralvilia","WaypointsRepository#getWaypoints returning = " + list);
			final Results<Waypoint> r = new Results<Waypoint>(list);
			boundedResults.add(r);
			return r;
		} catch (SQLException e) {
			// Wraps the checked SQLException so callers of getWaypoints do not have to declare it.
			throw new RuntimeException(e);
		}
	}
	
	
}

package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.Waypoint;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every Results handed out by getRoutes is kept while its caller holds it. onChanged stores the
 * given routes and pushes the new list into all of them.
 */
public class RoutesRepository extends BaseRepository<Route, Long> implements Results.OnDataChanged<Route> {
    private final Context context;
    private final WaypointsRepository mWaypointsRepository;
    private final Set<Results<Route>> boundedResults = Collections.newSetFromMap(new WeakHashMap<Results<Route>, Boolean>());

    public RoutesRepository(Context context) {
        super(context, Route.class);
        this.context = context;

        mWaypointsRepository = new WaypointsRepository(context);
    }

    public Route getById(Integer id) {
        // The Integer id is unboxed to a long, so a null id throws.
        return getGenericDao().queryForId(Long.valueOf(id));
    }

    public Route getById(Long id) {
        return getGenericDao().queryForId(id);
    }

    public void refresh(Route route) {
        getGenericDao().refresh(route);
    }

    public void update(Route route) {
        getGenericDao().update(route);
    }

    /**
     * Takes the first route for the account, which is the one with the lowest ID, and attaches its
     * waypoints from a separate query. Returns null when the account has no routes.
     */
    public Route getCurrentRoute(String account) {
        Results<Route> routeResult = getRoutes(account);

        if (routeResult.get().isEmpty()) {
            return null;
        }

        Route route = routeResult.get().get(0);
        route.setWaypoints(mWaypointsRepository.getWaypoints(route.getId()).get());
        return route;
    }

    public Results<Route> getRoutes(String account) {

        try {
            QueryBuilder<Route, Long> queryBuilder = getGenericDao().queryBuilder();
            List<Route> routes = getGenericDao().query(queryBuilder.orderByRaw("ID").where().eq("account", account).prepare());
            Log.d("Ralvilia", "RouteRepository#getRoutes returning = " + routes);
            Results<Route> results = new Results<Route>(routes);
            // Held weakly, so it drops out once its caller lets it go.
            boundedResults.add(results);
            return results;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void remove(Route route) {
        getGenericDao().delete(route);
    }

    public void updateState(Route route, String state) throws SQLException {
        DatabaseUtils.update(context, Route.class, "id", String.valueOf(route.getId()), "state", state);
    }

    /**
     * Stores the given routes; the caller deletes an account's old routes and waypoints first.
     */
    @Override
    public void onChanged(List<Route> routes) {
        // Each route is written before its waypoints, and the waypoints are only written when the
        // list is non-null.
        for (Route route : routes) {
            Dao.CreateOrUpdateStatus status = (Dao.CreateOrUpdateStatus) DatabaseUtils.createOrUpdate(context, route);
            if (route.getWaypoints() != null) {
                for (Waypoint wpt : route.getWaypoints()) {
                    DatabaseUtils.createOrUpdate(context, wpt);
                    Log.d("Ralvilia","RoutesRepository wpt=" + wpt);
                }
            }

            Log.d("Ralvilia", "RoutesRepository " + route.getId() + " created=" + status.isCreated() + " updated=" + status.isUpdated());
        }

        // Bound Results receive the incoming list itself, not a reload from the database.
        notifyDataChanged(routes);
    }

    private void notifyDataChanged(List<Route> routes) {
        for (Results<Route> bind : boundedResults) {
            bind.updateResults(routes);
        }
    }

}

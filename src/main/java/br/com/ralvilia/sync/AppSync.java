/*
 * Gives sync implementations the context, API user and repositories as protected fields, plus a
 * helper that runs work in one database transaction. Subclasses supply dataSync and use these
 * fields.
 */
package br.com.ralvilia.sync;

import android.content.Context;

import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.UsersRepository;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Base of the app's sync: holds the API user and the repositories the sync reads and replaces.
 */
public abstract class AppSync implements Sync {

    protected Context context;
    protected ApiUser apiUser;
    protected JobsRepository jobsRepository;
    protected RoutesRepository routesRepository;
    protected ListItemsRepository listItemsRepository;
    protected EventsRepository eventsRepository;

    public AppSync(Context context, ApiUser apiUser, JobsRepository jobsRepository, RoutesRepository routesRepository,
                   UsersRepository usersRepository, ListItemsRepository listItemsRepository) {
        this.context = context;
        this.apiUser = apiUser;
        this.jobsRepository = jobsRepository;
        this.routesRepository = routesRepository;
        this.listItemsRepository = listItemsRepository;
        // The events repository is not passed in; it is built here from the same context.
        this.eventsRepository = new EventsRepository(context);
    }

    /**
     * Hands the callable to DatabaseUtils with this sync's context, so its steps run in one
     * transaction. A SQLException is passed on to the caller.
     */
    protected void executeInTransaction(Callable<Void> callable) throws SQLException {
        DatabaseUtils.executeInTransaction(context, callable);
    }
}

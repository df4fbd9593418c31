package br.com.ralvilia.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Customer;
import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.JobPackage;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.models.Picture;
import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.Task;
import br.com.ralvilia.api.models.Track;
import br.com.ralvilia.api.models.User;
import br.com.ralvilia.api.models.Waypoint;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite database. One helper is shared by every thread of the application.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ralvilia.db";
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {Account.class, Job.class, Task.class, JobPackage.class, Waypoint.class,
            Route.class, User.class, Customer.class, ListItem.class, Event.class, Picture.class, Position.class, Track.class};

    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * The shared helper of the context's application (a new application gets a new helper).
     */
    public static synchronized DatabaseHelper getDatabaseHelper(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    /**
     * Adds the tables that are missing and keeps the rows of the others, since events, pictures,
     * positions and dirty tasks may not be uploaded yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    private static void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}

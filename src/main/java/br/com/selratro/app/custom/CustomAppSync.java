/*
 * Adds a foreground check, a device position upload and per-account steps to the base sync.
 * dataSync refuses automatic runs while this app's process is in the foreground, stores the
 * fetched accounts, starts the asynchronous position upload, then calls dataSyncAccount for each
 * account in order. For each account, every network call runs before executeInTransaction, so if
 * any of them throws, that account's pending events and dirty tasks stay stored for a later sync.
 * The transaction then writes lists, clears the sent tasks and events, and replaces routes and
 * jobs.
 */
package br.com.selratro.app.custom;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.models.Task;
import br.com.ralvilia.api.models.User;
import br.com.ralvilia.api.models.Waypoint;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.PackagesRepository;
import br.com.ralvilia.api.repositories.PositionsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.TasksRepository;
import br.com.ralvilia.api.repositories.UsersRepository;
import br.com.ralvilia.api.services.AccountsService;
import br.com.ralvilia.api.services.JobsService;
import br.com.ralvilia.api.services.ListsServices;
import br.com.ralvilia.api.services.PositionsService;
import br.com.ralvilia.api.services.RoutesService;
import br.com.ralvilia.api.services.TasksService;
import br.com.ralvilia.api.services.UsersService;
import br.com.ralvilia.api.utils.ApiRestAdapter;
import br.com.ralvilia.sync.AppSync;
import br.com.ralvilia.ui.utils.WatchDog;

import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Syncs every account of the API user. It uploads the device's pending positions once; for each
 * account it uploads pending events and dirty tasks, fetches routes, jobs and lists, then replaces
 * local data in one transaction.
 */
public class CustomAppSync extends AppSync {

    /**
     * Largest number of tasks per upload request; Lists.partition leaves a smaller last block,
     * e.g. 250 dirty tasks go out as blocks of 100, 100 and 50.
     */
    private static final int TASK_BLOCK_SIZE = 100;
    private final PackagesRepository packagesRepository;
    /**
     * Repositories built here from the context, beside the ones handed to the base class.
     */
    private final TasksRepository tasksRepository;
    private final PositionsRepository positionsRepository;
    private final AccountsRepository accountsRepository;

    public CustomAppSync(Context context, ApiUser apiUser, JobsRepository jobsRepository, RoutesRepository routesRepository, UsersRepository usersRepository, ListItemsRepository listItemsRepository) {
        super(context, apiUser, jobsRepository, routesRepository, usersRepository, listItemsRepository);
        packagesRepository = new PackagesRepository(context);
        tasksRepository = new TasksRepository(context);
        positionsRepository = new PositionsRepository(context);
        accountsRepository = new AccountsRepository(context);
    }

    /**
     * Finds a running process whose name equals this package name, ignoring case, with foreground
     * importance. It returns false for an empty process list and for any exception, which is first
     * passed to WatchDog.
     */
    public static boolean isForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos.isEmpty()) {
                Log.d("Ralvilia", "None running process have been found");
                return false;
            }
            boolean isForegroundProcess = false;
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (context.getPackageName().equalsIgnoreCase(processInfo.processName)
                        && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForegroundProcess = true;
                    Log.d("Ralvilia", "==> Running process: " + processInfo.processName);
                    // The first match is enough, so the scan stops there.
                    break;
                }
            }
            return isForegroundProcess;
        } catch (Exception e) {
            WatchDog.seeIt(e);
            return false;
        }
    }

    /**
     * Runs one whole sync. The mode is passed unchanged to every account and decides whether lists
     * are fetched. isSyncManual matters only in the foreground, where it is the one thing that
     * lets the sync go on.
     */
    @Override
    public void dataSync(Integer mode, boolean isSyncManual) throws Exception {
        Log.d("Ralvilia", "Sync manual triggered? = " + isSyncManual);
        Log.i("Ralvilia", "=================");

        if (isForeground(context)) {
            Log.i("Ralvilia", "APP is in foreground");
            if (!isSyncManual) {
                Log.i("Ralvilia", "AUTO triggered, STOP!");
                return;
            } else {
                Log.i("Ralvilia", "Manual triggered, CONTINUE!");
            }
        } else {
            Log.i("Ralvilia", "APP is in background, all good!");
        }
        Log.i("Ralvilia", "=================");

        // Services
        final RoutesService routesService = ApiRestAdapter.get(context, apiUser.getEndpoint()).create(RoutesService.class);
        final JobsService jobsService = ApiRestAdapter.get(context, apiUser.getEndpoint()).create(JobsService.class);
        final ListsServices listsServices = ApiRestAdapter.get(context, apiUser.getEndpoint()).create(ListsServices.class);
        final PositionsService positionsService = ApiRestAdapter.get(context, apiUser.getEndpoint()).create(PositionsService.class);
        final AccountsService accountsService = ApiRestAdapter.get(context, apiUser.getEndpoint()).create(AccountsService.class);
        // A synchronous call. If it throws, the sync ends before accounts are stored or positions
        // are sent.
        final List<Account> accounts = accountsService.getAccounts(apiUser.getAuthToken());
        // Stored accounts are updated before any account is synced, even if a later account fails.
        accountsRepository.onChanged(accounts);
        final UsersService usersService = ApiRestAdapter.get(context, apiUser.getEndpoint()).create(UsersService.class);
        // The upload is asynchronous and does not hold up this sync; the positions it sent are
        // deleted only in its success callback.
        sendStoredPositions(positionsService);
        // sync each account
        for (Account account : accounts) {
            // Accounts are synced one after another, so an exception from one account stops the
            // loop and skips the rest until the next sync.
            dataSyncAccount(jobsService, routesService, usersService, listsServices, positionsService, account, mode);
        }
    }

    /**
     * Upload, then download, then persist, all for one account. Only the final step runs inside a
     * transaction.
     */
    private void dataSyncAccount(JobsService jobsService, RoutesService routesService, UsersService usersService, ListsServices listsServices, PositionsService positionsService, Account account, Integer mode) throws SQLException {
        Log.d("Ralvilia", "----- APP SYNC -----");
        // enviar eventos pendentes
        final List events = eventsRepository.getPendingEventsByAccount(account.getName());
        if (events.size() > 0) { // check if has events to send

            jobsService.publish(account.getName(), apiUser.getAuthToken(), events);

        }
        // enviar tasks
        final TasksService tasksService = ApiRestAdapter.get(context, apiUser.getEndpoint()).create(TasksService.class);

        // get() unwraps the repository result. The same task objects are uploaded and then passed
        // to clearTasks.
        final List<Task> dirtyTasks = tasksRepository.getDirtyTasks(account.getName()).get();
        for (Task task : dirtyTasks) {
            // ajustar campo job para envio
            task.setJobId(task.getJob().getId());
            task.setJob(null);
        }
        if (dirtyTasks.size() > 0) {
            // Each block is a separate request. If a later block fails, no tasks are cleared, and
            // blocks that were already sent go out again on the next sync.
            for (List<Task> taskBlock : Lists.partition(dirtyTasks, TASK_BLOCK_SIZE)) {
                Log.d("Ralvilia", "Sending a " + taskBlock.size() + " sized task block.");
                tasksService.createTasks(account.getName(), apiUser.getAuthToken(), taskBlock);
            }
        }

        // recebe dados atualizados
        final Wrapper<List<Route>> routes = new Wrapper<>();
        if(account.isFeatureEnabled("feature.routes")){
            routes.value = routesService.getRoutes(account.getName(), apiUser.getAuthToken());
            for (Route route : routes.value) {
                // Stamps the account name on the route and its jobs. Passing null skips collecting
                // users.
                fixRelationships(account, null, route);
            }
        }
        final List<Job> jobs = jobsService.getJobs(account.getName(), apiUser.getAuthToken());
        // Empty unless mode is null or 0.
        final List<List<ListItem>> listOflists = getListsToSync(listsServices, account, mode, account.getListSet());

        // Bloco transacional
        executeInTransaction(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // persistir dados (limpar dados locais)
                if (listOflists.size() > 0) {
                    for (List<ListItem> list : listOflists) {
                        listItemsRepository.onChanged(list);
                    }
                }
                tasksRepository.clearTasks(dirtyTasks);
                if (routes.value != null) {
                    // Only this account's routes and their waypoints are replaced.
                    for (Route old : routesRepository.getGenericDao().queryForEq("account", account.getName())) {
                        // Waypoints are deleted by the ids of the old routes, and those ids come
                        // from routes that still exist. That is why this runs before the route
                        // rows are deleted.
                        DatabaseUtils.delete(context, Waypoint.class, "routeId", old.getId());
                    }
                    DatabaseUtils.delete(context, Route.class, "account", account.getName());
                    routesRepository.onChanged(routes.value);
                }
                // The account's jobs are wiped, refilled with the jobs of each route, then with the
                // standalone jobs, which are written last.
                DatabaseUtils.delete(context, Job.class, "account", account.getName());
                if (routes.value != null) {
                    for (Route route : routes.value) {
                        // Route jobs carry the account name set by fixRelationships, so they fall
                        // under the account delete on the next sync.
                        jobsRepository.onChanged(route.getJobs());
                    }
                }
                jobsRepository.onChanged(jobs);
                // limpar eventos enviados
                eventsRepository.removeEvents(events);
                return null;
            }
        });
    }

    /**
     * Sets the account name on the route and each of its jobs. When allUsers is non-null, each
     * job's authorized users are appended to it, duplicates included. The only caller here passes
     * null.
     */
    private void fixRelationships(Account account, List<User> allUsers, Route route) {
        route.setAccount(account.getName());
        for (Job job : route.getJobs()) {
            job.setAccount(account.getName());
        }
        if (allUsers != null) {
            for (Job job : route.getJobs()) {
                if (job.getAuthorizedUsers() != null) {
                    allUsers.addAll(job.getAuthorizedUsers());
                }
            }
        }
    }

    /**
     * Sends every stored position with the device's ANDROID_ID as the identifier. The callback
     * means the sync does not wait for the result. Nothing is sent when the count is 0.
     */
    private void sendStoredPositions(PositionsService positionsService) {
        final long positionsCount = positionsRepository.count();
        if (positionsCount > 0) {
            final List<Position> positions = positionsRepository.getPositions();
            positionsService.publishLocation(Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID), positions, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // Positions stored while the upload ran stay for the next sync.
                    positionsRepository.getGenericDao().delete(positions);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On failure the positions stay stored and are sent again by the next sync.
                    Log.d("Ralvilia", "sendStoredPositions#error: ", retrofitError);
                }
            });
        }
    }

    /**
     * In a full sync (mode null or 0), one request is made per list id, and every item is tagged
     * with the account and the list id. Example: listSet [a, b] gives two inner lists in that
     * order. Any other mode returns an empty list, so the transaction writes no lists.
     */
    @NonNull
    private List<List<ListItem>> getListsToSync(ListsServices listsServices, Account account, Integer mode, List<String> listSet) {
        List<List<ListItem>> listOflists = new ArrayList<>();
        if (mode == null || mode.equals(0)) {
            Log.d("Ralvilia", "Full sync");
            for (final String listId : listSet) {
                List<ListItem> list = listsServices.getItems(account.getName(), listId, apiUser.getAuthToken());
                for (ListItem item : list) {
                    item.setAccount(account.getName());
                    item.setListName(listId);
                }
                listOflists.add(list);
            }
        } else {
            Log.d("Ralvilia", "Partial sync");
        }
        return listOflists;
    }

    /**
     * A mutable holder whose value can be set after an anonymous class that reads it is declared.
     */
    public static final class Wrapper<T> {
        public T value;
    }

}

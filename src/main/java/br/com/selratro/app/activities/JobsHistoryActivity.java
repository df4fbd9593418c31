/*
 * Shows the account's finished-job history from the remote JobsService, with search.
 * refreshData(query) cancels any running HistoryAsyncTask, then either reuses the cached
 * unfiltered list or starts a new task. That task calls getHistorical on a background thread and
 * reports back on the UI thread through OnLoadListener. The first successful unfiltered load is
 * cached in mJobsInitial, so later resumes and cleared searches show it without a network call.
 * Results refill mJobs, which the FunDapter reads directly.
 */
package br.com.selratro.app.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.services.JobsService;
import br.com.ralvilia.api.utils.ApiRestAdapter;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseJobActivity;

import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.BooleanExtractor;
import com.ami.fundapter.extractors.StringExtractor;
import com.google.common.base.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JobsHistoryActivity extends AppBaseJobActivity implements AdapterView.OnItemClickListener {

    private final List<Job> mJobs = new LinkedList<>();
    private ProgressBar progressView;
    private ListView listResultsView;
    private TextView noMoreResultsView;
    private TextView limitedResultsView;
    private FunDapter<Job> mListAdapter;
    private JobsService jobsService;
    /**
     * Stays null until the first successful unfiltered load; after that, unfiltered refreshes
     * reuse this copy for as long as the activity lives.
     */
    private ArrayList<Job> mJobsInitial = null;
    /**
     * Latest task started, kept so the next refreshData can cancel it.
     */
    private HistoryAsyncTask mHistoryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jobs_history);

        noMoreResultsView = (TextView) findViewById(R.id.no_results_label);
        limitedResultsView = (TextView) findViewById(R.id.limited_results);
        progressView = (ProgressBar) findViewById(R.id.load_progress);
        listResultsView = (ListView) findViewById(R.id.list_results);
        listResultsView.setVisibility(View.VISIBLE);
        listResultsView.setOnItemClickListener(this);

        // The service is built from the API user's endpoint before any refresh, since every task
        // is handed this instance.
        jobsService = ApiRestAdapter.get(this, getApiUser().getEndpoint()).create(JobsService.class);

        // Must run before refreshData, which calls mListAdapter.notifyDataSetChanged.
        createList();

        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this follows onCreate's refresh, so the task started there is cancelled
        // and replaced; AsyncTask does not call onPostExecute for a cancelled task.
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_item));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                refreshData();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting runs a filtered request that bypasses the cache; returning false
                // leaves SearchView's own submit handling in place.
                refreshData(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only an emptied query reloads the unfiltered list; typing alone never searches.
                if (Strings.isNullOrEmpty(s)) {
                    refreshData();
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.search:
                refreshData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void refreshData() {
        refreshData(null);
    }

    private void refreshData(final String query) {
        // A newer request replaces the running one, so a late reply can't show over it.
        if (mHistoryTask != null) mHistoryTask.cancel(false);
        // Labels are hidden and the spinner shown first; the cached branch hides the spinner again
        // at once.
        limitedResultsView.setVisibility(View.GONE);
        noMoreResultsView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // With no query and a cache present, no request is made. For example, after a search,
        // clearing the box shows the saved unfiltered list immediately.
        if (query == null && mJobsInitial != null) {
            progressView.setVisibility(View.GONE);
            updateResults(mJobsInitial);
            return;
        }

        // Empties the visible list while the request runs, so earlier rows don't linger under the
        // spinner.
        mJobs.clear();
        mListAdapter.notifyDataSetChanged();

        // The account name and auth token are read now, when the request is created.
        HistoryAsyncTask asyncTask = new HistoryAsyncTask(getAccount().getName(), getApiUser().getAuthToken(), query, jobsService, new OnLoadListener<List<Job>>() {
            @Override
            public void onLoaded(List<Job> data) {
                progressView.setVisibility(View.GONE);
                updateResults(data);

                // Only unfiltered results are cached, so a search result never replaces the saved
                // list.
                if (query == null) {
                    mJobsInitial = new ArrayList<Job>();
                    mJobsInitial.addAll(data);
                }
            }

            @Override
            public void onError() {
                progressView.setVisibility(View.GONE);
                Toast.makeText(JobsHistoryActivity.this, getString(R.string.ops_no_able_to_get_jobs_history), Toast.LENGTH_SHORT).show();
            }
        });
        mHistoryTask = asyncTask;
        asyncTask.execute();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position, final long id) {
        Intent jobActivity = new Intent(this, ShowJobActivity.class);
        jobActivity.putExtra("ACCOUNT", getAccount());
        // Passes the whole Job object under "JOB", unlike JobsActivity, which passes only
        // "JOB_ID".
        jobActivity.putExtra("JOB", mJobs.get(position));
        startActivity(jobActivity);
    }

    /**
     * Binds each Job to job_list_item_finished. job_id always extracts null and is hidden by
     * visibilityIfNull, and job_title is always a single space.
     */
    private void createList() {

        BindDictionary<Job> dictionary = new BindDictionary<Job>();
        dictionary.addStringField(R.id.job_state, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return getAccount().mapStateToLabel(job.getState());
            }
        });

        dictionary.addStringField(R.id.job_id, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return null;
            }
        }).visibilityIfNull(View.GONE);


        dictionary.addStringField(R.id.job_title, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return " ";
            }
        });

        dictionary.addStringField(R.id.job_description, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getTitle();
            }
        });

        dictionary.addStringField(R.id.job_customer, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getCustomer().getName();
            }
        });

        dictionary.addStringField(R.id.job_code, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getCode();
            }
        });

        // Shows the finish time as day/month/year hour:minute; finished_box is hidden when there
        // is none.
        dictionary.addStringField(R.id.job_finished_at, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                if (job.getFinishedAt() != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    return dateFormat.format(job.getFinishedAt());
                }
                return "";
            }
        });

        dictionary.addConditionalVisibilityField(R.id.finished_box, new BooleanExtractor<Job>() {
            @Override
            public boolean getBooleanValue(Job job, int i) {
                return job.getFinishedAt() != null;
            }
        }, View.GONE);

        dictionary.addStringField(R.id.job_full_address, new StringExtractor<Job>() {
            @Override
            public String getStringValue(Job job, int position) {
                return job.getCustomer().getFullAddress();
            }
        });

        mListAdapter = new FunDapter<Job>(this, mJobs, R.layout.job_list_item_finished, dictionary);

        listResultsView.setAdapter(mListAdapter);

        mListAdapter.notifyDataSetChanged();
    }

    private void updateResults(final List<Job> jobs) {
        mJobs.clear();
        mJobs.addAll(jobs);
        mListAdapter.notifyDataSetChanged();
        if (mJobs.isEmpty()) {
            noMoreResultsView.setVisibility(View.VISIBLE);
            listResultsView.setVisibility(View.GONE);
        } else {
            noMoreResultsView.setVisibility(View.GONE);
            listResultsView.setVisibility(View.VISIBLE);
        }

        // More than 20 jobs shows the limited-results notice: 21 shows it, 20 hides it.
        if (mJobs.size() > 20) {
            limitedResultsView.setVisibility(View.VISIBLE);
        } else {
            limitedResultsView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static inner class that fetches history on a background thread; it holds all of its
     * inputs so a later change in the activity doesn't affect a running request.
     */
    class HistoryAsyncTask extends AsyncTask<Void, Void, List<Job>> {

        private final JobsService service;
        private final String accountName;
        private final String authToken;
        private final String query;
        private final OnLoadListener<List<Job>> onLoadListener;

        public HistoryAsyncTask(String accountName, String authToken, String query, JobsService jobsService, OnLoadListener<List<Job>> onLoadListener) {
            this.service = jobsService;
            this.accountName = accountName;
            this.query = query;
            this.authToken = authToken;
            this.onLoadListener = onLoadListener;
        }

        @Override
        protected List<Job> doInBackground(Void... voids) {
            try {
                // A null query selects the overload without a search term, which is the request
                // whose result gets cached.
                if (query != null) {
                    return service.getHistorical(accountName, authToken, query);
                } else {
                    return service.getHistorical(accountName, authToken);
                }
            } catch (Exception e) {
                WatchDog.seeIt(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Job> jobs) {
            super.onPostExecute(jobs);
            if (jobs != null) {
                onLoadListener.onLoaded(jobs);
            } else {
                onLoadListener.onError();
            }
        }
    }

    /**
     * For each task that completes without being cancelled, exactly one of these methods is
     * called.
     */
    interface OnLoadListener<T> {
        void onLoaded(T data);
        void onError();
    }
}

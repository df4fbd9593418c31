/*
 * Lists the current account's reimbursement requests fetched from the REST service. It also offers
 * search, a cached unfiltered list, a dialog of partial payments and a label for unsynchronized
 * local events. refreshData either shows the cached unfiltered list or starts a HistoryAsyncTask,
 * which calls the service off the main thread and reports back through OnLoadListener.
 * updateResults then refills the list that the adapter renders. onResume clears the cache, reloads
 * and registers a DATA_SYNC receiver that does the same, and onPause unregisters it. The
 * speed-dial main action opens the reimbursement form.
 */
package br.com.selratro.app.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import br.com.ralvilia.api.models.Payment;
import br.com.ralvilia.api.models.Reimbursement;
import br.com.ralvilia.api.models.User;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.ralvilia.api.services.ReimbursementsService;
import br.com.ralvilia.api.utils.ApiRestAdapter;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseJobActivity;

import com.ami.fundapter.BindDictionary;
import com.ami.fundapter.FunDapter;
import com.ami.fundapter.extractors.BooleanExtractor;
import com.ami.fundapter.extractors.StringExtractor;
import com.google.common.base.Strings;
import com.leinardi.android.speeddial.SpeedDialView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReimbursementsActivity extends AppBaseJobActivity
        implements AdapterView.OnItemClickListener {

    private ListView listResultsView;
    private ListView listPaymentsView;
    private TextView noMoreResultsView;
    private TextView limitedResultsView;
    private TextView unsynchronizedEventsView;
    private ProgressBar progressView;
    private ReimbursementsService reimbursementsService;
    private SpeedDialView speedDialView;
    private FunDapter<Reimbursement> mListAdapter;
    private FunDapter<Payment> mPaymentsListAdapter;
    /**
     * The adapter wraps this exact list, so it is only cleared and refilled in place, followed by
     * notifyDataSetChanged, and never replaced.
     */
    private final List<Reimbursement> mReimbursements = new LinkedList<Reimbursement>();
    /**
     * Copy of the last unfiltered result; null means there is no cache and the next unfiltered
     * refresh goes to the network.
     */
    private ArrayList<Reimbursement> mReimbursementsInitial = null;
    /**
     * Latest load, kept so the next refresh can cancel it.
     */
    private HistoryAsyncTask mHistoryTask;

    /**
     * Maps status codes to localized labels; a status not in the map is shown uppercased.
     */
    private Map<String, String> reimbursementLabelMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reimbursements);

        // Order matters. setupViews creates listResultsView and fills the label map, both used by
        // createList. createList creates mListAdapter, which refreshData notifies.
        setupViews();
        createList();
        refreshData();

    }

    private void setupViews() {
        noMoreResultsView = (TextView) findViewById(R.id.no_results_label);
        limitedResultsView = (TextView) findViewById(R.id.limited_results);
        progressView = (ProgressBar) findViewById(R.id.load_progress);
        unsynchronizedEventsView = (TextView) findViewById(R.id.unsynchronized_events);
        listResultsView = (ListView) findViewById(R.id.list_results);
        listResultsView.setVisibility(View.VISIBLE);
        listResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mReimbursements, the list the adapter shows in the same
                // order; items without partial payments do nothing on click.
                if (mReimbursements.get(position).getHasPartialPayments()) {
                    openReimbursementPaymentsDialog(mReimbursements.get(position), view);
                }
            }
        });

        // Built once per activity instance against the API user's endpoint and reused by every
        // load.
        reimbursementsService = ApiRestAdapter.get(this, getApiUser().getEndpoint()).create(ReimbursementsService.class);

        speedDialView = (SpeedDialView) findViewById(R.id.speed_dial);
        speedDialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                openReimbursementForm();
                return false;
            }

            @Override
            public void onToggleChanged(boolean isOpen) {

            }
        });

        reimbursementLabelMap.put("approved", getString(R.string.reimbursement_approved));
        reimbursementLabelMap.put("paid", getString(R.string.reimbursement_paid));
        reimbursementLabelMap.put("rejected", getString(R.string.reimbursement_rejected));
        reimbursementLabelMap.put("pending", getString(R.string.reimbursement_pending));
        reimbursementLabelMap.put("partially_paid", getString(R.string.reimbursement_partially_paid));
    }

    private void openReimbursementForm() {
        Intent intent = newIntentBuilder()
                .withAccount(getAccount())
                .to(SimpleFormRenderActivity.class)
                .build();
        intent.putExtra("FORM_NAME", "reimbursement");
        // Returning from the form goes through onResume, which clears the cache and reloads, so
        // the new request appears.
        startActivityForResult(intent, 9);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_item));

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setIconifiedByDefault(false);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        // Makes the search field's underline plate transparent.
        searchPlate.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing search restores the unfiltered list, from the cache when one exists.
                refreshData();
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only submitting sends the query to the server; typing fetches nothing except
                // when the field becomes empty, which restores the unfiltered list.
                refreshData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (Strings.isNullOrEmpty(newText)) {
                    refreshData();
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            // The cache is not cleared here, so this shows the cached list when one exists.
            refreshData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void refreshData() {
        refreshData(null);
    }

    private void refreshData(String query) {
        // A newer request replaces the running one, so a late reply can't show over it.
        if (mHistoryTask != null) mHistoryTask.cancel(false);
        limitedResultsView.setVisibility(View.GONE);
        noMoreResultsView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // No query with a cache shows the cached rows without a network call; the task cancel
        // above has already dropped any running search.
        if (query == null && mReimbursementsInitial != null) {
            progressView.setVisibility(View.GONE);
            updateResults(mReimbursementsInitial);
            return;
        }

        // Old rows are removed before the fetch so they don't show while loading; the notify is
        // needed because the adapter holds this same list.
        mReimbursements.clear();
        mListAdapter.notifyDataSetChanged();

        // The query passed in decides both the service call and, in onLoaded, whether the result
        // becomes the cache.
        mHistoryTask = new HistoryAsyncTask(getAccount().getName(), getApiUser().getAuthToken(), query, reimbursementsService, new OnLoadListener<List<Reimbursement>>() {
            @Override
            public void onLoaded(List<Reimbursement> reimbursements) {
                progressView.setVisibility(View.GONE);
                updateResults(reimbursements);

                if (query == null) {
                    // Only unfiltered results are cached, and in a separate list, because
                    // updateResults clears mReimbursements before copying the new rows in.
                    mReimbursementsInitial = new ArrayList<>();
                    mReimbursementsInitial.addAll(reimbursements);
                }
            }

            @Override
            public void onError() {
                progressView.setVisibility(View.GONE);
                // On failure the list stays empty from the clear above and the no-results label
                // stays hidden.
                Toast.makeText(ReimbursementsActivity.this, R.string.couldnot_fetch_results_are_you_connected, Toast.LENGTH_SHORT).show();
            }
        });
        mHistoryTask.execute();
    }

    /**
     * Builds a one-off dialog: a header with the remaining and total amounts over a list of the
     * reimbursement's payments.
     */
    private void openReimbursementPaymentsDialog(Reimbursement reimbursement, View viewRoot) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setNegativeButton(getString(R.string.reimbursement_dialog_close), null);

        View view = getLayoutInflater().inflate(R.layout.reimbursement_payments_dialog, null);
        dialog.setView(view);

        TextView info = (TextView) view.findViewById(R.id.reimbursement_payments_list_info);

        String valor = reimbursement.getFormattedAmount();
        String naoPago = reimbursement.getFormattedRemainingAmount();

        // The string resource receives the remaining amount first and the total second.
        info.setText(String.format(getString(R.string.reimbursement_info_paid), naoPago, valor));

        BindDictionary<Payment> paymentBindDictionary = new BindDictionary<>();
        paymentBindDictionary.addStringField(R.id.reimbursement_payment_amount, new StringExtractor<Payment>() {
            @Override
            public String getStringValue(Payment item, int position) {
                return item.getFormattedAmount();
            }
        });

        paymentBindDictionary.addStringField(R.id.reimbursement_payment_description, new StringExtractor<Payment>() {
            @Override
            public String getStringValue(Payment item, int position) {
                return item.getDetails();
            }
        });

        paymentBindDictionary.addStringField(R.id.reimbursement_payment_result_line, new StringExtractor<Payment>() {
            @Override
            public String getStringValue(Payment item, int position) {
                // The payment date is shown as day/month/year next to the payer's name.
                String dataPagamento = new SimpleDateFormat("dd/MM/yyyy").format(item.getPaidAt());
                User pagoPor = item.getPaidBy();
                return String.format(getString(R.string.expenses_pago_em), dataPagamento, pagoPor.getName());
            }
        }).visibilityIfNull(View.GONE);


        listPaymentsView = ((ListView) view.findViewById(R.id.reimbursement_payments_list_results));
        mPaymentsListAdapter = new FunDapter<>(this, reimbursement.getPayments(), R.layout.reimbursement_payment_list_item, paymentBindDictionary);
        listPaymentsView.setAdapter(mPaymentsListAdapter);
        mPaymentsListAdapter.notifyDataSetChanged();

        dialog.create().show();
    }


    private void createList() {
        BindDictionary<Reimbursement> itemBinder = new BindDictionary<>();
        itemBinder.addStringField(R.id.reimbursement_status, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                // Example: status "paid" shows its localized label, while an unknown "cancelled"
                // shows "CANCELLED".
                String label = reimbursementLabelMap.get(item.getStatus());

                if (label == null) {
                    return item.getStatus().toUpperCase();
                }

                return label;
            }
        });

        itemBinder.addStringField(R.id.reimbursement_description, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                return item.getDescription();
            }
        }).visibilityIfNull(View.GONE);

        // The link appears under the same condition that makes a row click open the payments
        // dialog.
        itemBinder.addStringField(R.id.reimbursement_payments_link, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                if (item.getHasPartialPayments()) {
                    return getString(R.string.reimbursement_item_payments);
                }
                return null;
            }
        }).visibilityIfNull(View.GONE);

        itemBinder.addStringField(R.id.reimbursement_amount, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                return item.getFormattedAmount();
            }
        });

        itemBinder.addStringField(R.id.reimbursement_type, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                return item.getType();
            }
        });

        itemBinder.addStringField(R.id.reimbursement_payment_method, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                return item.getPaymentMethod();
            }
        });

        itemBinder.addStringField(R.id.reimbursement_result_line, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                // The line appears only once someone approved or rejected the item. Paid items
                // show the payment date and payer. Approved or partially paid items show
                // finishedAt with the approver, and anything else shows the not-approved text with
                // finishedAt.
                User approvedBy = item.getApprovedBy();
                if (approvedBy != null) {
                    String string;
                    if (item.isPaid()) {
                        String dataPagamento = new SimpleDateFormat("dd/MM/yyyy").format(item.getPaidAt());
                        User pagoPor = item.getPaidBy();

                        string = String.format(getString(R.string.expenses_pago_em), dataPagamento, pagoPor.getName());
                    } else if (item.isApproved() || item.isPartiallyPaid()) {
                        String dataPagamento = new SimpleDateFormat("dd/MM/yyyy").format(item.getFinishedAt());
                        string = String.format(getString(R.string.expenses_aprovado_em), dataPagamento, approvedBy.getName());
                    } else {
                        String dataPagamento = new SimpleDateFormat("dd/MM/yyyy").format(item.getFinishedAt());
                        string = String.format(getString(R.string.expenses_nao_aprovado_em), dataPagamento, approvedBy.getName());
                    }
                    return string;
                }
                return null;
            }
        }).visibilityIfNull(View.GONE);

        itemBinder.addStringField(R.id.reimbursement_result_line_2, new StringExtractor<Reimbursement>() {
            @Override
            public String getStringValue(Reimbursement item, int position) {
                // Payment details take precedence over the reason; if both are null the row is
                // hidden.
                return item.getPaymentDetails() != null ? item.getPaymentDetails() : item.getReason();
            }
        }).visibilityIfNull(View.GONE);


        itemBinder.addConditionalVisibilityField(R.id.finished_box, new BooleanExtractor<Reimbursement>() {
            @Override
            public boolean getBooleanValue(Reimbursement item, int position) {
                // The finished box is shown only when finishedAt is set and is GONE otherwise.
                return item.getFinishedAt() != null;
            }
        }, View.GONE);


        // Bound to mReimbursements, the list that updateResults and refreshData refill.
        mListAdapter = new FunDapter<>(this, mReimbursements, R.layout.reimbursement_list_item, itemBinder);
        listResultsView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Replaces the shown rows and toggles the empty label against the list.
     */
    private void updateResults(List<Reimbursement> reimbursements) {
        mReimbursements.clear();
        mReimbursements.addAll(reimbursements);
        mListAdapter.notifyDataSetChanged();

        if (mReimbursements.isEmpty()) {
            noMoreResultsView.setVisibility(View.VISIBLE);
            listResultsView.setVisibility(View.GONE);
        } else {
            noMoreResultsView.setVisibility(View.GONE);
            listResultsView.setVisibility(View.VISIBLE);
        }

        // More than 20 rows shows the limited-results label: 21 rows show it, 20 do not.
        if (mReimbursements.size() > 20) {
            limitedResultsView.setVisibility(View.VISIBLE);
        } else {
            limitedResultsView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes every input through its constructor, so doInBackground reads only its own final fields
     * and never the activity's views or lists.
     */
    class HistoryAsyncTask extends AsyncTask<Void, Void, List<Reimbursement>> {
        private final ReimbursementsService service;
        private final String authToken;
        private final String accountName;
        private final String query;
        private final OnLoadListener<List<Reimbursement>> onLoadListener;

        public HistoryAsyncTask(String accountName, String authToken, String query, ReimbursementsService service,
                                OnLoadListener<List<Reimbursement>> listener) {
            this.service = service;
            this.accountName = accountName;
            this.query = query;
            this.authToken = authToken;
            this.onLoadListener = listener;
        }

        @Override
        protected List<Reimbursement> doInBackground(Void... params) {
            try {
                // A null query selects the unfiltered call; otherwise the server filters by the
                // query.
                if (query != null) {
                    return service.getReimbursements(accountName, authToken, query);
                } else {
                    return service.getReimbursements(accountName, authToken);
                }
            } catch (Exception e) {
                // Any exception is reported to WatchDog and becomes null, which onPostExecute
                // turns into onError; a null returned by the service is treated the same way.
                WatchDog.seeIt(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Reimbursement> result) {
            // Runs on the main thread; AsyncTask skips it for a task that was cancelled, so a
            // replaced load never reaches its listener.
            super.onPostExecute(result);

            if (result != null) {
                onLoadListener.onLoaded(result);
            } else {
                onLoadListener.onError();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cache is dropped on every resume, so coming back to the screen always fetches fresh
        // data.
        clearCache();
        refreshData();

        checkSyncronizationStatus();
        // Registered here and unregistered in onPause, so sync broadcasts are handled only while
        // the screen is in the foreground.
        registerReceiver(syncFinishedReceiver, new IntentFilter("DATA_SYNC"));
    }

    private void clearCache() {
        mReimbursementsInitial = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(syncFinishedReceiver);
    }

    private final BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // runOnUiThread runs the block at once on the main thread and posts it from any other
            // thread; it touches views and the shared list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearCache();
                    refreshData();
                    checkSyncronizationStatus();
                }
            });
        }
    };

    private void checkSyncronizationStatus() {
        EventsRepository eventsRepository = new EventsRepository(this);
        try {
            // Any pending local event of type "reimbursement" for this account shows the
            // unsynchronized label; on SQLException the label keeps its last state.
            if (eventsRepository.getPendingEventsByAccountOfType(getAccount().getName(), "reimbursement").size() > 0) {
                unsynchronizedEventsView.setVisibility(View.VISIBLE);
            } else {
                unsynchronizedEventsView.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            WatchDog.seeIt(e);
        }
    }


    /**
     * Exactly one of the two methods is called for each task that finishes uncancelled, always on
     * the main thread from onPostExecute.
     */
    interface OnLoadListener<T> {
        public void onLoaded(T result);

        public void onError();
    }
}

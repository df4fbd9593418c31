/*
 * Lets the signed-in user pick which account to work in. onCreate shows the accounts already
 * stored, registers for DATA_SYNC and then starts an immediate sync; each DATA_SYNC reloads the
 * list, and a tap opens home for the account at that position. The accounts field and the list
 * adapter are rebuilt together in showAccounts, so tapped positions match the shown titles.
 */
package br.com.selratro.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.ralvilia.activities.BaseIntents;
import br.com.ralvilia.activities.BaseSecureActivity;
import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.repositories.AccountsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.api.repositories.RoutesRepository;
import br.com.ralvilia.api.repositories.UsersRepository;
import br.com.ralvilia.sync.SyncUtils;
import br.com.selratro.app.R;
import br.com.selratro.app.base.CustomNavigator;
import br.com.selratro.app.custom.CustomAppSync;

import java.util.ArrayList;
import java.util.List;

/**
 * The account choice after sign-in: syncs, lists the accounts of the signed-in user and goes home
 * with the one picked.
 */
public class AccountsActivity extends BaseSecureActivity {

    private ListView listView;
    private List<Account> accounts = new ArrayList<>();

    /**
     * SyncUtils sends DATA_SYNC from a finally block, so the list is refreshed after a failed sync
     * too.
     */
    private final BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAccounts();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the screen builds nothing and registers nothing; onDestroy checks the
        // same condition before unregistering.
        if (getSession() == null)
            return;
        setContentView(R.layout.activity_accounts);
        listView = (ListView) findViewById(R.id.accounts_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new CustomNavigator(AccountsActivity.this, accounts.get(position)).home();
            }
        });
        // Shows what is already stored before the sync, so the list has content while the sync
        // runs.
        showAccounts();
        // Registered before the sync starts, so the DATA_SYNC that ends it cannot be missed.
        registerReceiver(syncFinishedReceiver, new IntentFilter(BaseIntents.DATA_SYNC));
        ApiUser apiUser = new ApiUser(getSession().getId(), null, getSession().getToken(), getMetadata(this, "api_endpoint"), getSession().getRole());
        SyncUtils.syncImmediately(this, new CustomAppSync(this, apiUser, new JobsRepository(this), new RoutesRepository(this),
                        new UsersRepository(this), new ListItemsRepository(this)),
                getMetadata(this, "syncadapter_authority"), getMetadata(this, "syncadapter_account_type"));
    }

    private void showAccounts() {
        // Replaces the list rather than editing it, which keeps click positions in step with the
        // adapter built below.
        accounts = new AccountsRepository(this).getAccounts().get();
        List<String> titles = new ArrayList<>();
        for (Account account : accounts)
            titles.add(account.getTitle());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getSession() != null)
            unregisterReceiver(syncFinishedReceiver);
    }
}

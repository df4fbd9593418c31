/*
 * Checks the job's state after a sync before returning home. When online, it requests a sync,
 * starts a 30-second on-screen countdown and runs checkAllUnguarded. It navigates home on
 * whichever comes first, a "DATA_SYNC" broadcast or the countdown reaching zero. When offline, it
 * goes home at once. The iAmRunning flag limits that navigation to times when the activity is
 * resumed, and the receiver is only registered between onResume and onPause.
 */
package br.com.selratro.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralvilia.ui.utils.ConnectivityUtils;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseJobActivity;
import br.com.selratro.app.base.CheckState;

import java.util.Timer;
import java.util.TimerTask;

public class CheckStateActivity extends AppBaseJobActivity {

    /**
     * With TICK at 1000 ms, 30 ticks make a 30-second timeout.
     */
    private final int MAX_TICKS = 30;
    private static int TICK = 1000;

    private CheckState mCheckState;
    private TextView mTimeoutCounter;
    private Timer mTimer;

    private int tickCount = MAX_TICKS;
    private boolean iAmRunning;

    private final BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sync-finished broadcast stops the countdown and zeroes it.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                tickCount = 0;
            }

            if (iAmRunning)
                getNavigator().home();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_state);
        iAmRunning = true;

        refreshAccount();

        mCheckState = getCheckState();
        if (ConnectivityUtils.isOnline(this)) {
            requestSync(0);
            scheduleTimeout();
            mCheckState.checkAllUnguarded();
        } else {
            getNavigator().home();
        }
    }

    private void scheduleTimeout() {
        tickCount = MAX_TICKS;
        mTimeoutCounter = (TextView) findViewById(R.id.txt_timeout);
        mTimeoutCounter.setText(String.valueOf(tickCount));

        mTimer = new Timer();
        // The Timer fires on a background thread, so tick is posted to the UI thread because it
        // updates a TextView. The first tick comes one TICK after scheduling.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tick();
                    }
                });

            }
        }, TICK, TICK);
    }

    private void tick() {
        tickCount--;
        // The count is clamped at zero so that the display never shows a negative number.
        if (tickCount <= 0) {
            tickCount = 0;
        }
        mTimeoutCounter.setText(String.valueOf(tickCount));
        // Reaching zero cancels the timer and goes home only if the activity is still in the
        // foreground.
        if (tickCount == 0) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (iAmRunning)
                getNavigator().home();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        iAmRunning = true;
        // Broadcasts sent while the activity is paused are not received, because the receiver is
        // registered here and unregistered in onPause.
        registerReceiver(syncFinishedReceiver, new IntentFilter("DATA_SYNC"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        iAmRunning = false;
        unregisterReceiver(syncFinishedReceiver);
        // Passing zero for both animations turns off the transition animation when leaving this
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        iAmRunning = false;
    }
}

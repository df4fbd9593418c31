/*
 * Shows that cancelling an AsyncTaskWithProgressDialog dismisses its ProgressDialog. The task
 * blocks on a latch, so the dialog is certainly showing when checked. The task is then cancelled
 * and released, and the test polls until its status is FINISHED before checking the dialog.
 */
package br.com.ralvilia.ui.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskWithProgressDialogTest {

    @Test
    public void theSpinnerGoesWhenTheTaskIsCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CountDownLatch cancelled = new CountDownLatch(1);
        AsyncTaskWithProgressDialog<Void, Void, Void> task = new AsyncTaskWithProgressDialog<Void, Void, Void>(activity, "Aguarde") {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The worker blocks here until the test counts down; restoring the interrupt
                    // flag keeps an interruption visible after the method returns.
                    cancelled.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        };
        task.execute();
        // execute runs onPreExecute on the calling thread, so the dialog exists right after it.
        ProgressDialog spinner = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        // cancel(false) does not interrupt the worker; the countDown releases it, and AsyncTask
        // then delivers onCancelled instead of onPostExecute through the main looper.
        task.cancel(false);
        cancelled.countDown();
        // At most 200 rounds of 10 ms; each idle delivers the posted result so the status can turn
        // FINISHED.
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(spinner.isShowing());
    }
}

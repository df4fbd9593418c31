package br.com.ralvilia.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Shows a spinner while the task runs and hides it when the task finishes.
 */
public abstract class AsyncTaskWithProgressDialog<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final ProgressDialog progressDialog;

    public AsyncTaskWithProgressDialog(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        // Neither back press nor an outside touch closes it, so only onPostExecute or onCancelled
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    protected abstract Result doInBackground(Params... params);

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // Runs only when the task was not cancelled; onCancelled dismisses it otherwise.
        progressDialog.dismiss();
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        progressDialog.dismiss();
    }
}

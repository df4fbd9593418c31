/*
 * Runs as an Android started service that uploads pending pictures to S3 through the AWS
 * TransferUtility, one file at a time. onStartCommand passes each intent to handleCommand, whose
 * START command rebuilds the data source, checks the storages and calls triggerUploads.
 * triggerUploads records each pending path in the shared inProgress map and submits an
 * UploadMonitor to a single-thread executor. The monitor starts the transfer via send, polls it
 * every second and removes its own entry when done. send's handler marks a file uploaded on HTTP
 * 201 and keeps a progress notification keyed by transfer id.
 */
package br.com.ralvilia.api.pictures;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.ralvilia.formbuilder.pictures.PictureTools;
import br.com.ralvilia.formbuilder.pictures.PicturesFileSystemDataSource;
import br.com.ralvilia.ui.utils.WatchDog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService extends Service {

    public static final String SERVICENAME = "br.com.proxer.pxos.controllers.UPLOAD_SERVICE";
    /**
     * How long, in milliseconds (5 minutes = 300000), a path stays in inProgress before
     * triggerUploads treats it as outdated and queues it again, even if its monitor has not
     * finished.
     */
    public static final int QUEUE_TIMEOUT = 5 * 60 * 1000;
    /**
     * Wall-clock limit for one monitor's polling loop, 180000 ms; once it is passed the transfer
     * is cancelled.
     */
    public static final int UPLOAD_TIMEOUT = (1000 * 60 * 3); // milliseconds * seconds * 3 = 3 minutes

    /**
     * Intent extra key holding an int command; handleCommand dispatches START (0) or PAUSE (1),
     * and any other value does nothing.
     */
    public static final String COMMAND = "br.com.proxer.pxos.api.services.COMMAND";
    public static final int EXTRA_COMMAND_START = 0;
    public static final int EXTRA_COMMAND_PAUSE = 1;

    private PicturesFileSystemDataSource mDataSource;
    private NotificationManager mNotificationManager;
    /**
     * Single worker thread, so monitors run strictly one after another; each blocks until its
     * transfer ends or times out, so queued files wait their turn.
     */
    private final ExecutorService mService = Executors.newFixedThreadPool(1);
    /**
     * Read and written by the main thread and the worker, so it is synchronized.
     */
    private final Map<String, Pending> inProgress = Collections.synchronizedMap(new HashMap<String, Pending>());

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // Not sticky: if the process is killed, the service is not recreated just to resume work,
        // so uploads continue only on the next START command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown stops new submissions but does not interrupt, so a running monitor finishes its
        // loop and already queued monitors still run.
        mService.shutdown();
    }

    private void handleCommand(Intent intent) {
        Log.d("Ralvilia", "UploadService: handleCommand(Intent "+intent+")");

        // A null intent or one without the extra is only logged.
        if (intent != null && intent.hasExtra(COMMAND)) {
            switch (intent.getIntExtra(COMMAND, -1)) {
                case EXTRA_COMMAND_START:
                    startUpload();
                break;
                case EXTRA_COMMAND_PAUSE:
                    pauseUpload();
                break;
            }
        }
    }

    private void pauseUpload() {
        // TODO: Pause the upload...
    }

    private void startUpload() {
        // A fresh data source is built on each START; handlers of earlier transfers reach it
        // through uploadSuccefully, which reads the field when called.
        mDataSource = new PicturesFileSystemDataSource("Proxer", "Proxer.Enviadas", null);
        mDataSource.reset();
        // Set before any monitor is queued, because monitors and handlers use it to cancel and
        // post notifications.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // If the storages are not ready, nothing is queued and inProgress is left as it is.
        if (mDataSource.areStoragesReady()) {
            final TransferUtility utility = PictureRestClient.getTransferUtility(this);
            triggerUploads(utility);
        }
    }

    private void triggerUploads(TransferUtility utility) {
        List<File> pending = mDataSource.pending();
        Log.d("Ralvilia", String.format("Triggering uploads (%d).", pending.size()));
        // An empty pending list drops every tracked entry, including ones whose monitor is still
        // running.
        if (pending.isEmpty()) inProgress.clear();
        for (File file : pending) {
            String absolutePath = file.getAbsolutePath();
            // Skips files queued less than QUEUE_TIMEOUT ago, so repeated START commands do not
            // submit duplicate monitors for one path. Example: a path queued 2 minutes ago is
            // skipped; one queued 6 minutes ago is removed and queued again.
            Pending queued = inProgress.get(absolutePath);
            if (queued != null) {
                if (!queued.isOutdated()) {
                    Log.d("Ralvilia", "Already queued: "+absolutePath);
                    continue;
                } else {
                    Log.d("Ralvilia", "Outdated: "+absolutePath+" trying it again!");
                    inProgress.remove(absolutePath);
                }
            }
            // The put must come before the monitor is built, because the UploadMonitor constructor
            // reads this entry to learn which Pending it owns; the lock keeps a finishing
            // monitor's remove from slipping in between.
            synchronized (inProgress) {
                inProgress.put(absolutePath, new Pending(absolutePath));
                UploadMonitor monitor = new UploadMonitor(utility, file);
                Log.d("Ralvilia", "Queued: "+file);
                mService.submit(monitor);
            }
        }
    }

    /**
     * Runs on the executor thread: starts one upload and blocks, polling once a second, until the
     * transfer reaches a final state, is no longer known, or passes UPLOAD_TIMEOUT.
     */
    private class UploadMonitor implements Runnable {

        private final TransferUtility transferUtility;
        private final File file;
        /**
         * The Pending placed for this path when the monitor was queued; compared by identity in
         * finally, so a monitor never removes a newer entry for the same path.
         */
        private final Pending entry;
        private long started;

        public UploadMonitor(TransferUtility transferUtility, File file) {
            this.transferUtility = transferUtility;
            this.file = file;
            this.entry = inProgress.get(file.getAbsolutePath());
        }

        @Override
        public void run() {
            // A file removed after queuing is only logged; its inProgress entry stays until it is
            // outdated or the pending list becomes empty.
            if (file.exists()) {
                int transferId = -1;
                try {
                    started = System.currentTimeMillis();
                    Log.d("Ralvilia", "Uploading "+file.getAbsolutePath());
                    TransferObserver observer = send(transferUtility, file);
                    transferId = observer.getId();
                    TransferState currentState = observer.getState();
                    // do-while: the first one-second sleep always happens before the first state
                    // check.
                    do {
                        Thread.sleep(1000);
                        // Time is measured from before send, so resizing counts toward the
                        // timeout.
                        if (System.currentTimeMillis() - started > UPLOAD_TIMEOUT) {
                            Log.w("Ralvilia", "Harakiri: TransferId: " + transferId);
                            transferUtility.cancel(transferId);
                            break;
                        }
                        // State is read from the previous observer before it is refreshed by id; a
                        // null observer ends the loop.
                        currentState = observer.getState();
                        observer = transferUtility.getTransferById(transferId);
                    } while (observer != null && !isFinished(currentState));
                } catch (Exception e) {
                    WatchDog.seeIt(e);
                    Log.w("Ralvilia", "Ops, something is very wrong");
                } finally {
                    // Runs on success, timeout and exception alike. It frees the path for a later
                    // trigger, unless a newer entry replaced this monitor's, and clears the
                    // notification for this transfer id.
                    synchronized (inProgress) {
                        if (inProgress.get(file.getAbsolutePath()) == entry) inProgress.remove(file.getAbsolutePath());
                    }
                    // transferId stays -1 if send threw, and then no notification is cancelled.
                    if (transferId != -1) mNotificationManager.cancel(transferId);
                }
            } else {
                Log.w("Ralvilia", "File not found.");
            }
        }

        /**
         * PAUSED counts as final here, so a paused transfer frees the worker for the next file.
         */
        private boolean isFinished(TransferState state) {
            return state == TransferState.CANCELED ||
                    state == TransferState.COMPLETED ||
                    state == TransferState.FAILED ||
                    state == TransferState.PAUSED;
        }
    }

    /**
     * Builds the callback handler, resizes the image and starts the upload; the upload key is the
     * original file name even when the resized copy is sent.
     */
    private TransferObserver send(TransferUtility utility, final File file) throws Exception {
        PictureRestClient.ResponseHandler handler = new PictureRestClient.ResponseHandler() {
            @Override
            public void onSuccess(int id, int response) {
                Log.d("Ralvilia", "Success: status: " + response);
                // Only a 201 response marks the file uploaded; other success codes leave it
                // pending for a later trigger.
                if (response == HttpURLConnection.HTTP_CREATED) uploadSuccefully(file);
                mNotificationManager.cancel(id);
            }

            @Override
            public void onFailure(int id, Throwable error) {
                Log.e("Ralvilia", "Error", error);
                mNotificationManager.cancel(id);
            }

            @Override
            public void onProgress(int id, long current, long total) {
                Log.d("Ralvilia", current + "/" + total);
                // Example: 512000 of 1024000 bytes gives 0.5, shown as 50 on a 0 to 100 bar.
                double progress = (double) current / total;
                Notification notification = new NotificationCompat.Builder(UploadService.this)
                        .setSmallIcon(android.R.drawable.ic_popup_sync)
                        .setContentTitle("Em progresso...")
                        .setContentText("Aguarde...")
                        .setAutoCancel(true)
                        .setProgress(100, (int) (progress * 100), false)
                        .build();
                mNotificationManager.notify(id, notification);
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.FAILED) {
                    mNotificationManager.cancel(id);
                } else if (state == TransferState.PAUSED || state == TransferState.WAITING_FOR_NETWORK){
                    Notification notification = new NotificationCompat.Builder(UploadService.this)
                            .setSmallIcon(android.R.drawable.ic_media_pause)
                            .setContentTitle("Envio pausado...")
                            .setContentText("Aguardando conexão com a rede...")
                            .setAutoCancel(true)
                            .build();
                    mNotificationManager.notify(id, notification);
                } else {
                    // Every other state clears the notification for this id.
                    mNotificationManager.cancel(id);
                    Log.d("Ralvilia", "Oops, state changed to: "+state);
                }
            }
        };
        File image = PictureTools.resized(this, file);
        // A null from the resizer means the original file is sent.
        if (image == null) image = file;
        return PictureRestClient.uploadAWS(this, utility, file.getName(), image, handler);
    }

    /**
     * Called from the upload handler on HTTP 201; hands the file to the current data source.
     */
    protected void uploadSuccefully(File file) {
        mDataSource.uploaded(file);
    }

    /**
     * Replaces any notification with this id by an indeterminate progress bar.
     */
    protected void prepareNotification(int id) {
        mNotificationManager.cancel(id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(android.R.drawable.ic_popup_sync);
        builder.setContentTitle("Subindo imagens...");
        builder.setContentText("Aguarde...");
        builder.setProgress(100, 0, true);
        Notification notification = builder.build();

        mNotificationManager.notify(id, notification);
    }

    /**
     * Marker for a queued path; its creation time drives the QUEUE_TIMEOUT check, and its identity
     * tells a monitor which entry it owns.
     */
    class Pending {
        long since = System.currentTimeMillis();

        String absolutePath;

        public Pending(String absolutePath) {
            this.absolutePath = absolutePath;
        }

        public boolean isOutdated() {
            return System.currentTimeMillis() - since > QUEUE_TIMEOUT;
        }
    }

}

/*
 * Runs as a started Android service that uploads pending pictures from PicturesRepository to the
 * API and reports progress in one status notification. An intent whose COMMAND extra is 0 makes
 * startUpload run a PicturesCreateTask on the executor, but only when pictures are pending and no
 * earlier task is unfinished. A value of 1 calls pauseUpload, which does nothing. The task
 * snapshots the pending pictures when it is built and uploads each one in the background as a
 * compressed JPEG. It drops records that were sent, refused or have no file, then picks a final
 * notification on the main thread.
 */
package br.com.ralvilia.api.pictures;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.ralvilia.api.exceptions.UnprocessableEntityException;
import br.com.ralvilia.api.models.Picture;
import br.com.ralvilia.api.repositories.PicturesRepository;
import br.com.ralvilia.api.services.PicturesService;
import br.com.ralvilia.api.utils.ApiRestAdapter;
import br.com.ralvilia.base.R;
import br.com.ralvilia.utils.MediaUtils;

import com.google.common.io.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.mime.TypedFile;

@Deprecated
public class PictureSyncService extends Service {

    public static final String NAME = "br.com.ralvilia.api.pictures.PictureSyncService";

    /**
     * Intent extra key whose int value handleCommand reads to choose start or pause.
     */
    public static final String COMMAND = "br.com.ralvilia.api.pictures.COMMAND";

    public static final int EXTRA_COMMAND_START = 0;
    public static final int EXTRA_COMMAND_PAUSE = 1;

    /**
     * Every notify and cancel uses this id, so each new status notification replaces the previous
     * one.
     */
    public static final int PICTURE_SYNC_STATUS_NOTIFICATION_ID = 79;

    private NotificationManager mNotificationManager;

    private PicturesRepository repository;

    /**
     * Progress value shown when a task finishes. It starts at 1 and doubles after each task run by
     * this service instance: 1, 2, 4, and so on.
     */
    private int taskWeight = 1;

    class PicturesCreateTask extends AsyncTask<Void, Void, Void> {

        /**
         * Passed to ApiRestAdapter.get as the connect and socket timeouts for the picture API
         * client.
         */
        private static final int CONNECT_TIMEOUT = 60;
        private static final int SOCKET_TIMEOUT = 240;

        private final Collection<Picture> pictures;
        private final List<Picture> pending;
        private final List<Picture> errors;
        private final PicturesService picturesService;

        /**
         * Runs on the calling thread inside startUpload, so the repository query and client setup
         * happen before execution, and their exceptions reach startUpload.
         */
        public PicturesCreateTask() throws Exception {
            pictures = getRepository().getPending();
            Log.d("Ralvilia", "--------");
            Log.d("Ralvilia", "Pending pictures about to send: " + pictures);
            Log.d("Ralvilia", "--------");

            // Initialize collections.
            pending = new ArrayList<Picture>(pictures);
            // pending starts as a copy of every snapshot picture, and each upload path removes its
            // picture from it. errors gathers failures, so pending is empty once the loop finishes
            // normally.
            errors = new ArrayList<Picture>();

            // The API base URL comes from the manifest meta-data key api_endpoint.
            picturesService = ApiRestAdapter.get(getApplicationContext(), getMetadata("api_endpoint"), CONNECT_TIMEOUT, SOCKET_TIMEOUT)
                    .create(PicturesService.class);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. It clears any old status
            // notification, then shows an indeterminate bar while the uploads run.
            mNotificationManager.cancel(PICTURE_SYNC_STATUS_NOTIFICATION_ID);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(PictureSyncService.this);
            builder.setSmallIcon(android.R.drawable.ic_popup_sync);
            builder.setContentTitle(getString(R.string.picture_sync_title));
            builder.setContentText(getString(R.string.picture_sync_text));
            builder.setProgress(100, 0, true);
            Notification n = builder.build();
            mNotificationManager.notify(PICTURE_SYNC_STATUS_NOTIFICATION_ID, n);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loops over the snapshot, not pending, because upload removes pictures from pending
            // during the loop. Pictures added to the repository later wait for the next task.
            for (Picture picture : pictures) {
                upload(picture);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(PictureSyncService.this);
            Notification n = builder.setSmallIcon(android.R.drawable.ic_popup_sync).setContentTitle(getString(R.string.picture_sync_title))
                    .setContentText(getString(R.string.picture_sync_text)).setAutoCancel(true).setProgress(100, taskWeight, false).build();
            // Doubles the value shown by the next task of this service instance.
            taskWeight += taskWeight;
            mNotificationManager.notify(PICTURE_SYNC_STATUS_NOTIFICATION_ID, n);
            // stopSelf does not end the service here: onDestroy and the executor shutdown run
            // after this method returns, so the notifications below are still posted.
            stopSelf();

            // Each branch reuses the same builder and id, replacing the notification just posted.
            // With 5 pictures, 0 errors shows OK, 5 errors shows the error message, and 2 errors
            // shows almost OK.
            if (pending.isEmpty() && errors.isEmpty()) {
                Notification n2 = builder.setSmallIcon(R.drawable.ic_action_tick).setContentTitle(getString(R.string.picture_sync_ok_title))
                        .setContentText(getString(R.string.picture_sync_ok_text)).setProgress(100, 100, false).setAutoCancel(true).build();

                mNotificationManager.notify(PICTURE_SYNC_STATUS_NOTIFICATION_ID, n2);
            } else if (pending.isEmpty() && errors.size() == pictures.size()) {
                Notification n2 = builder.setSmallIcon(R.drawable.ic_action_cancel).setContentTitle(getString(R.string.picture_sync_error_title))
                        .setContentText(getString(R.string.picture_sync_error_text)).setProgress(100, 100, false).setAutoCancel(true).build();

                mNotificationManager.notify(PICTURE_SYNC_STATUS_NOTIFICATION_ID, n2);
            } else if (pending.isEmpty() && !errors.isEmpty()) {
                Notification n2 = builder.setSmallIcon(R.drawable.ic_action_cancel).setContentTitle(getString(R.string.picture_sync_almost_ok_title))
                        .setContentText(getString(R.string.picture_sync_almost_ok_text)).setProgress(100, 100, false).setAutoCancel(true).build();
                mNotificationManager.notify(PICTURE_SYNC_STATUS_NOTIFICATION_ID, n2);
            }
        }

        private void upload(final Picture picture) {
            // Works on one picture at a time, on the background thread.
            File file = new File(picture.getPath());

            // A missing or unreadable file can never be sent, so its record is dropped without
            // being counted as an error.
            if (!file.exists() || !file.canRead()) {
                removePicture(picture);
                pending.remove(picture);
            } else {
                try {
                    // The image is scaled with a limit of 1024 before sending. Only a normal
                    // return from save counts as success; exceptions from compression or from save
                    // go to the catch blocks below.
                    picturesService.save(picture.getAccount(), picture.getJobId(), picture.getToken(), picture.getUuid(), picture,
                            compressed(file, 1024));

                    removePicture(picture);
                    pending.remove(picture);
                } catch (final UnprocessableEntityException e) {
                    // Refused for good: dropped, and reported as an error.
                    removePicture(picture);
                    pending.remove(picture);
                    errors.add(picture);
                } catch (Exception e) {
                    Log.d("Ralvilia", "Failed to upload file: " + e.getMessage());
                    e.printStackTrace(System.err);
                    pending.remove(picture);
                    errors.add(picture);
                }
            }
        }
    }

    /**
     * One sync task runs at a time (see startUpload).
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private PicturesCreateTask task;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // If the process is killed, the service is not recreated until a new start intent.
        // Pictures not yet sent stay pending in the repository.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Lets a running task finish but accepts no new tasks.
        executor.shutdown();
    }

    private void handleCommand(Intent intent) {

        // A null intent, an intent without COMMAND, or any value other than 0 or 1 is ignored.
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

    private void startUpload() {
        // Set before any task is built, because the task's callbacks on the main thread post
        // through this manager.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // When nothing is pending, no task starts and no notification is shown. Nor while a
            // task runs: both would send the same pictures.
            if (getRepository().getPending().size() > 0 && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
                task = new PicturesCreateTask();
                task.executeOnExecutor(executor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Ralvilia", "#startUpload failed.", e);
            // Errors from the repository or the task constructor are rethrown unchecked, so they
            // escape onStartCommand.
            throw new RuntimeException(e);
        }
    }

    private void pauseUpload() {
    }

    /**
     * Creates the repository on first use and reuses it for the life of the service.
     */
    private PicturesRepository getRepository() {
        if (repository == null) {
            repository = new PicturesRepository(this);
        }

        return repository;
    }

    /**
     * Decodes the file through MediaUtils scaled with maxSize and re-encodes it as JPEG at quality
     * 80. The bytes go next to the original with a -min suffix, so /x/p.jpg gives /x/p.jpg-min.
     * The original file is left unchanged, and the TypedFile points at the copy.
     */
    private TypedFile compressed(File file, int maxSize) throws IOException {
        Uri uri = Uri.fromFile(file);

        Bitmap bitmap = MediaUtils.decodeFileAndScale(uri, maxSize);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        byte[] compressed = baos.toByteArray();

        File compressedFile = new File(file.getPath() + "-min");
        // Replaces any copy left by an earlier attempt on the same picture.
        Files.write(compressed, compressedFile);

        return new TypedFile("image/jpeg", compressedFile);
    }

    /**
     * Removes the repository record and only the -min copy; the original picture file stays on
     * disk. If the copy never existed, the false result of delete is ignored.
     */
    private void removePicture(Picture picture) {
        getRepository().remove(picture);

        File compressedFile = new File(picture.getPath() + "-min");
        compressedFile.delete();
    }

    /**
     * Reads a string from the application's manifest meta-data. A missing key returns null, while
     * a missing meta-data bundle or a failed package lookup throws RuntimeException.
     */
    public String getMetadata(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData == null) {
                // Maybe metadata was not found
                throw new RuntimeException("Metadata not found: " + key);
            }

            return ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

}

/*
 * Drives the signature screen, the avatar screen or a picture sync start until UploadService is
 * started, then runs that service by hand. It waits for the stub server's bucket storage to hold
 * the picture under the pool prefix. A successful upload moves the file from the pending pictures
 * folder to the sent folder beside it. A failed or offline transfer leaves the file in place, and
 * the transfer states are read through PictureRestClient's static transfer utility. Each wait
 * polls its condition for at most 20 seconds while idling the main looper.
 */
package br.com.ralvilia.api.pictures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import br.com.ralvilia.activities.BaseIntents;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.utils.ServiceUtils;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.formbuilder.FormDynamicBuilderTest;
import br.com.selratro.app.activities.AvatarActivity;
import br.com.selratro.app.activities.SignatureActivity;
import stubs.server.ApiServer;

/** Pictures saved by the signature and avatar screens reach the bucket through UploadService. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = new ApiServer();
    /**
     * The pending folder under the public Pictures directory; sent is its sibling, where uploaded
     * files end up.
     */
    private final File pending = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Proxer");
    private final File sent = new File(pending.getParentFile(), "Proxer.Enviadas");

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted, since the screens and the service write under the
        // public Pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the static transfer utility, so hasUpload finds none until this test's upload
        // builds one and never sees transfers from an earlier test.
        PictureRestClient.transferUtility = null;
        // The bucket's endpoint is the string pictures_endpoint, a fixed port that a test can't point elsewhere.
        server.start(8089, Paths.get("stubs/server/seed.json"));
        new Session(app).register(1, "carlos@selratro.com.br", "token", "driver");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent accountIntent() {
        Account account = new Account();
        account.setName("bd");
        account.setWorkflow(new HashMap<>());
        return new Intent().putExtra(BaseIntents.ACCOUNT, account);
    }

    /** Runs the UploadService the screen started, until done holds (at most 20 s). */
    private void upload(BooleanSupplier done) throws InterruptedException {
        Intent started;
        do {
            // Robolectric only records started services and does not run them, so the loop skips
            // other recorded starts and takes the first UploadService intent; it expects one to
            // have been started.
            started = shadowOf(app).getNextStartedService();
        } while (!UploadService.class.getName().equals(started.getComponent().getClassName()));
        // Creating the service and delivering the start command by hand is what runs the upload.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        await(done);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each pass runs pending main-looper work before sleeping, so callbacks posted by the
            // service can progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void savedSignatureIsUploadedAndMovedToTheSentFolder() throws Exception {
        Intent intent = accountIntent().setClass(app, SignatureActivity.class).putExtra(SignatureActivity.SIGNATURE_TAG, "CLIENTE");
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        View pad = activity.findViewById(br.com.selratro.app.R.id.signature_pad);
        View save = activity.findViewById(br.com.selratro.app.R.id.save_button);
        // The save button stays disabled until something is drawn on the pad.
        assertFalse(save.isEnabled());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // With ACTION_DOWN 0, ACTION_UP 1 and ACTION_MOVE 2, the stroke goes down at (10, 10),
            // moves to (90, 70) and lifts at (50, 40), which is enough to enable saving.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, action * 20, action, 10 + action * 40, 10 + action * 30, 0));
        }
        assertTrue(save.isEnabled());
        save.performClick();
        // The screen returns the saved file's path in its result under NEW_IMAGE_PATH.
        File signature = new File(shadowOf(activity).getResultIntent().getStringExtra("NEW_IMAGE_PATH"));
        byte[] bytes = Files.readAllBytes(signature.toPath());
        // Bucket objects are keyed by a fixed prefix plus the file name.
        String key = "selratro-pictures/pool/" + signature.getName();

        // Both must hold: the object is stored and the file has left the pending folder.
        upload(() -> server.object(key) != null && !signature.exists());

        assertArrayEquals(bytes, server.object(key));
        assertFalse(signature.exists());
        assertTrue(new File(sent, signature.getName()).exists());
    }

    @Test
    public void croppedAvatarIsUploadedResizedAsPictureToolsDoes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, accountIntent().setClass(app, AvatarActivity.class)).setup().get();
        // No avatar yet: the hint shows.
        assertTrue(FormDynamicBuilderTest.find(avatar.findViewById(android.R.id.content), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(app.getString(br.com.selratro.app.R.string.touch_to_change_the_avatar))));
        avatar.findViewById(br.com.selratro.app.R.id.avatar_view).performClick();
        // Tapping the avatar starts the cropper for a result; the test plays the cropper itself.
        Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        File photo = jpeg(new File(app.getCacheDir(), "photo.jpg"), 2400, 1800);
        // The cropper's own request for a source image is answered with a 2400 by 1800 JPEG.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The cropper's result goes back to the avatar screen, which saves the picture and starts
        // UploadService for upload() to find.
        shadowOf(avatar).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        File picture = new File(shadowOf(cropper).getResultIntent().getData().getPath());
        assertEquals(pending, picture.getParentFile());
        String key = "selratro-pictures/pool/" + picture.getName();

        upload(() -> server.object(key) != null && !picture.exists());

        byte[] uploaded = server.object(key);
        Bitmap image = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // From a 2400 by 1800 source the uploaded image must be 1600 by 1600, square after the
        // crop and scaled down.
        assertEquals(1600, image.getWidth());
        assertEquals(1600, image.getHeight());
        // The uploaded bytes must equal the file of the same name in the cache directory.
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), picture.getName()).toPath()), uploaded);
        assertTrue(new File(sent, picture.getName()).exists());
    }

    @Test
    public void withTheServerDownThePictureStaysPendingForTheNextStart() throws Exception {
        // Starting with the stub down makes the first transfer end as FAILED.
        server.stop();
        File picture = jpeg(new File(pending, "IMG_1_CLIENTE.jpg"), 40, 30);
        ServiceUtils.startPictureSyncService(app);
        upload(() -> hasUpload(TransferState.FAILED));
        assertTrue(picture.exists());

        // A second sync start after the restart retries the file that is still pending, and the
        // upload moves it to the sent folder.
        server.start(8089, Paths.get("stubs/server/seed.json"));
        ServiceUtils.startPictureSyncService(app);
        upload(() -> !picture.exists());
        // Compared with the moved copy, since the pending path no longer exists.
        assertArrayEquals(Files.readAllBytes(new File(sent, picture.getName()).toPath()), server.object("selratro-pictures/pool/IMG_1_CLIENTE.jpg"));
    }

    @Test
    public void withoutNetworkThePictureWaitsAndGoesWhenTheNetworkReturns() throws Exception {
        // Building the transfer utility starts TransferService, which Robolectric only records;
        // creating it here keeps it running for the network change later.
        PictureRestClient.getTransferUtility(app);
        Intent transfers = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), transfers.getComponent().getClassName());
        Robolectric.buildService(TransferService.class, transfers).create();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the transfer waits for a network instead of failing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        File picture = jpeg(new File(pending, "IMG_2_CLIENTE.jpg"), 40, 30);
        ServiceUtils.startPictureSyncService(app);
        upload(() -> hasUpload(TransferState.WAITING_FOR_NETWORK));
        assertTrue(hasUpload(TransferState.WAITING_FOR_NETWORK));
        assertTrue(picture.exists());

        // Restores the saved network info; the broadcast is what tells listeners, because changing
        // the shadow's state alone sends none.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No new service start follows, so await only waits for the waiting transfer to resume and
        // the file to move.
        await(() -> !picture.exists());
        assertArrayEquals(Files.readAllBytes(new File(sent, picture.getName()).toPath()), server.object("selratro-pictures/pool/IMG_2_CLIENTE.jpg"));
    }

    private static boolean hasUpload(TransferState state) {
        // The static utility stays null until some code builds it; checking it first lets polling
        // begin before the upload creates it.
        return PictureRestClient.transferUtility != null && PictureRestClient.transferUtility
                .getTransfersWithType(TransferType.UPLOAD).stream().anyMatch(t -> t.getState() == state);
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        // Creates missing parent folders, such as the pending folder on fresh storage, before
        // writing the JPEG at quality 90.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

/*
 * Tests that PictureSyncService posts a stored picture record to the stub API server, deletes the
 * local file and the record on success, keeps both when the server is unreachable, and drops a
 * record the server refuses after one request. Each test seeds one record in setUp and runs the
 * service through sync, which polls the status notification for the expected title. It then
 * inspects the server's stored data, the repository and the file system.
 */
package br.com.ralvilia.api.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import br.com.ralvilia.api.models.PictureBuilder;
import br.com.ralvilia.api.repositories.PicturesRepository;
import br.com.ralvilia.base.R;
import stubs.server.ApiServer;

/** Picture records stored for a job are posted to the job's pictures by PictureSyncService. */
@RunWith(RobolectricTestRunner.class)
public class PictureSyncServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = new ApiServer();
    private final PicturesRepository repository = new PicturesRepository(app);
    private final File file = new File(app.getFilesDir(), "IMG_1_FOTO.jpg");

    @Before
    public void setUp() throws Exception {
        // The stub listens on port 8089 and starts from the seed file; the refusing test binds the
        // same port, so it stops this server first.
        server.start(8089, Paths.get("stubs/server/seed.json"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 JPEG on disk gives the service an image to read and send.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String token = server.signIn("carlos@selratro.com.br", "carlos123").get("auth_token").getAsString();
        // The record carries the sign-in token and ties the picture to job 101 and event
        // "event-1", which the first test finds in the posted fields.
        repository.add(PictureBuilder.picture().withPath(file.getAbsolutePath()).withName(file.getName()).withAccount("bd")
                .withJobId("101").withToken(token).withUuid("event-1").build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the service (twice in a row, as two syncs may) and waits (at most 20 s) for its notification to show the given title. */
    private Notification sync(int title) throws Exception {
        Intent start = new Intent(app, PictureSyncService.class).putExtra(PictureSyncService.COMMAND, PictureSyncService.EXTRA_COMMAND_START);
        // Start ids 1 and 2 deliver two start commands to one service instance; the refusing test
        // still counts one request, so the second start must not resend the same picture.
        Robolectric.buildService(PictureSyncService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 20000;
        Notification shown;
        do {
            Thread.sleep(50);
            // Robolectric runs work posted to the main looper only when it is idled, so each pass
            // lets the service post its notification updates.
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(manager).getNotification(PictureSyncService.PICTURE_SYNC_STATUS_NOTIFICATION_ID);
        } while (!app.getString(title).equals(shadowOf(shown).getContentTitle()) && System.currentTimeMillis() < deadline);
        return shown;
    }

    @Test
    public void storedPictureIsPostedWithItsJobAndEvent() throws Exception {
        sync(R.string.picture_sync_ok_title);

        JsonObject posted = server.data().getAsJsonArray("pictures").get(0).getAsJsonObject();
        assertEquals(101, posted.get("job_id").getAsInt());
        assertEquals("event-1", posted.get("event_uuid").getAsString());
        assertEquals(file.getName(), posted.getAsJsonObject("picture").get("name").getAsString());
        // The image field names an object in the stub's storage, and that object must hold some
        // bytes.
        assertTrue(server.object(posted.get("image").getAsString()).length > 0);
        assertTrue(repository.getPending().isEmpty());
        assertFalse(file.exists());
    }

    @Test
    public void withTheServerDownThePictureStaysPendingAndTheNotificationSaysSo() throws Exception {
        // With the stub stopped nothing listens on the port, so the post fails and the service
        // reports an error.
        server.stop();
        Notification done = sync(R.string.picture_sync_error_title);
        // Restarted before the assertions, so tearDown stops a running server even if an assertion
        // fails.
        server.start(8089, Paths.get("stubs/server/seed.json"));

        assertEquals(app.getString(R.string.picture_sync_error_title), shadowOf(done).getContentTitle());
        assertEquals(app.getString(R.string.picture_sync_error_text), shadowOf(done).getContentText());
        assertEquals(1, repository.getPending().size());
        assertTrue(file.exists());
    }

    @Test
    public void aPictureTheServerRefusesIsSentOnceDroppedAndTheNotificationSaysSo() throws Exception {
        server.stop();
        // A server that takes its time over each picture and refuses it.
        AtomicInteger calls = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        refusing.setExecutor(Executors.newCachedThreadPool());
        refusing.createContext("/", exchange -> {
            calls.incrementAndGet();
            // Reading the whole body lets the client finish writing the upload before the reply
            // comes.
            exchange.getRequestBody().readAllBytes();
            try {
                // Holding each request for 300 ms leaves time for a duplicate send from the second
                // start to arrive and be counted.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A 422 status, and a length of -1 tells HttpServer to send no body.
            exchange.sendResponseHeaders(422, -1);
            exchange.close();
        });
        refusing.start();
        try {
            Notification done = sync(R.string.picture_sync_error_title);
            assertEquals(app.getString(R.string.picture_sync_error_title), shadowOf(done).getContentTitle());
        } finally {
            // Puts the stub back on the port even when the assertion fails, as tearDown expects.
            refusing.stop(0);
            server.start(8089, Paths.get("stubs/server/seed.json"));
        }
        assertEquals(1, calls.get());
        assertTrue(repository.getPending().isEmpty());
        // No file named after the picture path plus "-min" may be left behind after the refusal.
        assertFalse(new File(file.getPath() + "-min").exists());
    }
}

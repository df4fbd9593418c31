/*
 * Checks PictureTools.resized against JPEGs written into the app's files directory. A 3200x2000
 * picture comes back as a copy with the source's name, scaled to 1600x1000, which keeps the 1.6
 * ratio. A 1600x900 picture and a file that does not exist both give null.
 */
package br.com.ralvilia.formbuilder.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Uploads send a scaled-down copy of large pictures, and small ones as they are. */
@RunWith(RobolectricTestRunner.class)
public class PictureToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Compresses a blank ARGB bitmap of the given size as a JPEG at quality 90 into the files
     * directory, overwriting any file of that name.
     */
    private File picture(String name, int width, int height) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aLargePictureIsCopiedAtMostMaxSideWideUnderItsName() throws IOException {
        File copy = PictureTools.resized(context, picture("IMG_1_J5_Tfotos.jpg", 3200, 2000));
        Bitmap scaled = BitmapFactory.decodeFile(copy.getAbsolutePath());
        assertEquals("IMG_1_J5_Tfotos.jpg", copy.getName());
        // Width 3200 halves to 1600, and height 2000 scales by the same factor to 1000.
        assertEquals(1600, scaled.getWidth());
        assertEquals(1000, scaled.getHeight());

        // At 1600 wide the picture is not above the size that triggered scaling, so no copy is
        // made; a missing file also yields null instead of throwing.
        assertNull(PictureTools.resized(context, picture("small.jpg", 1600, 900)));
        assertNull(PictureTools.resized(context, new File(context.getFilesDir(), "missing.jpg")));
    }
}

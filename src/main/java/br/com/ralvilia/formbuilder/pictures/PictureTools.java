package br.com.ralvilia.formbuilder.pictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import br.com.ralvilia.ui.utils.WatchDog;
import br.com.ralvilia.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture helpers for uploads.
 */
public class PictureTools {

    /**
     * Longest side, in pixels, of an uploaded picture.
     */
    private static final int MAX_SIDE = 1600;

    /**
     * A copy of the picture scaled down to MAX_SIDE, written to the cache folder under the same
     * name. Returns null when the picture is small enough already or cannot be read or written.
     */
    public static File resized(Context context, File original) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getAbsolutePath(), bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        if (side <= MAX_SIDE)
            return null;

        File copy = new File(context.getCacheDir(), original.getName());
        try (OutputStream stream = new FileOutputStream(copy)) {
            MediaUtils.decodeFileAndScale(Uri.fromFile(original), MAX_SIDE).compress(Bitmap.CompressFormat.JPEG, 85, stream);
            return copy;
        } catch (IOException e) {
            WatchDog.seeIt(e);
            return null;
        }
    }
}

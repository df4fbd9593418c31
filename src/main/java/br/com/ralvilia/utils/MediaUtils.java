package br.com.ralvilia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Image helpers for the picture upload.
 */
public class MediaUtils {

    /**
     * Decodes the image file at the file Uri scaled down so that its longest side is at most
     * maxSize: a power-of-two sampling while decoding, then an exact resize. Throws when the file
     * is missing or is not an image.
     */
    public static Bitmap decodeFileAndScale(Uri uri, int maxSize) throws IOException {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new FileNotFoundException("Not an image: " + path);
        }

        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longest / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Could not decode: " + path);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = maxSize / (float) Math.max(width, height);
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        return bitmap;
    }
}

/*
 * Loads signature bitmaps from files found through a FileProvider, and falls back to a blank
 * drawable resource when no stored signature can be read.
 */
package br.com.ralvilia.formbuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.ralvilia.app.UserContext;

import java.io.File;

public class SignatureUtils {
    private final FileProvider provider;
    private final int blankSignatureDrawable;

    public SignatureUtils(FileProvider provider, int blankSignatureDrawable) {
        this.provider = provider;
        this.blankSignatureDrawable = blankSignatureDrawable;
    }

    /**
     * Returns null when the file does not exist or BitmapFactory cannot decode it.
     */
    public Bitmap getExistingSignatureBitmap(UserContext userContext, String currentValue) {
        File file = provider.getFile(userContext, currentValue);
        Bitmap existingSignature = null;
        if (file.exists()) {
            existingSignature = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return existingSignature;
    }

    public Bitmap getSignatureBitmap(Context context, UserContext userContext, String currentValue) {
        Bitmap existingSignature = getExistingSignatureBitmap(userContext, currentValue);
        // A missing or unreadable signature falls back to the blank drawable, so callers always
        // get an image to show.
        if (existingSignature == null) {
            existingSignature = BitmapFactory.decodeResource(
                    context.getResources(),
                    blankSignatureDrawable);
        }
        return existingSignature;
    }

    public Bitmap getPlaceHolderSignatureBitmap(Context context) {
        return BitmapFactory.decodeResource(
                context.getResources(),
                blankSignatureDrawable);
    }
}

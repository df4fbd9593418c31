/*
 * Resolves a signature's image file for the form builder: the pending-album file if it exists,
 * otherwise the path of the same file name in the finished album. Paths come from
 * TaggedPinnedOnPictureInformationListener, as in PragForm.
 */
package br.com.selratro.app.custom;

import android.os.Environment;
import android.util.Log;

import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.formbuilder.FileProvider;
import br.com.selratro.app.pictures.TaggedPinnedOnPictureInformationListener;

import java.io.File;

public class SignatureFileProvider implements FileProvider {
    @Override
    public File getFile(UserContext context, String signatureTag) {
        File file = _getFile(context, signatureTag);
        if (!file.exists()) {
            file = _getFileFinished(context, signatureTag);
        }
        return file;
    }

    private static File _getFile(UserContext userContext, String submissionTag) {
        TaggedPinnedOnPictureInformationListener listener = new TaggedPinnedOnPictureInformationListener(userContext.getRoute(),
                userContext.getJob(), submissionTag);
        File root = getAlbumStorageDir(listener.requestDirectoryName());
        return new File(root, listener.requestNewFileName() + ".jpg");
    }

    private static File _getFileFinished(UserContext userContext, String submissionTag) {
        TaggedPinnedOnPictureInformationListener listener = new TaggedPinnedOnPictureInformationListener(userContext.getRoute(),
                userContext.getJob(), submissionTag);
        File root = getAlbumStorageDir(listener.requestFinishedDirectoryName());
        return new File(root, listener.requestNewFileName() + ".jpg");
    }

    /**
     * mkdirs also returns false when the directory already exists, so the logged message may
     * appear for folders that are present.
     */
    private static File getAlbumStorageDir(String albumName) {
        // Get the directory inside the public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("Ralvilia", "Directory not created");
        }
        return file;
    }
}

/*
 * Locates and names one user's avatar pictures. The user id drives an
 * AvatarOnPictureInformationListener, which supplies the directory names and the new file name to
 * a PicturesFileSystemDataSource filtered by AvatarPictureFilter. getOutputUri gives the target
 * for a new capture. getCurrent returns the absolute path of the most recently modified matching
 * file, or null when none exists.
 */
package br.com.selratro.app.base;

import android.net.Uri;

import br.com.ralvilia.formbuilder.pictures.PictureFilter;
import br.com.ralvilia.formbuilder.pictures.PicturesFileSystemDataSource;
import br.com.selratro.app.pictures.AvatarOnPictureInformationListener;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AvatarUtils {

    private final AvatarOnPictureInformationListener mInfoListener;
    private final PicturesFileSystemDataSource mDataSource;

    /**
     * The listener is created first because the data source's directory names and filter both
     * depend on it.
     */
    public AvatarUtils(Integer userId) {
        mInfoListener = new AvatarOnPictureInformationListener(userId);
        mDataSource = new PicturesFileSystemDataSource(
                mInfoListener.requestDirectoryName(),
                mInfoListener.requestFinishedDirectoryName(),
                new AvatarPictureFilter());
    }

    public Uri getOutputUri() {
        return mDataSource.getOutputMediaFileUri(getFileName());
    }

    public String getFileName() {
        return mInfoListener.requestNewFileName();
    }

    /**
     * The source is reset before listing files, and an empty result returns null rather than a
     * path.
     */
    public String getCurrent() {
        mDataSource.reset();
        List<File> files = mDataSource.files();
        if (! files.isEmpty()) {
            File file = pickLast(files);
            return file.getAbsolutePath();
        } else {

            return null;

        }
    }

    /**
     * Sorts the given list in place by lastModified in ascending order and takes the last, newest
     * entry. For times 100, 300 and 200 the order becomes 100, 200, 300 and the 300 file is
     * returned. A single-entry list is returned without sorting.
     */
    private File pickLast(List<File> files) {
        if (files.size() > 1) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                }
            });
            return files.get(files.size() - 1);
        } else {
            return files.get(0);
        }
    }

    /**
     * Keeps only file names that contain the value requestNewFileName() returns followed by the
     * extension, so user 4 does not match user 42's "AVATAR_P42.jpg".
     */
    class AvatarPictureFilter implements PictureFilter {

        @Override
        public boolean allow(String fileName) {
            return fileName.contains(mInfoListener.requestNewFileName() + ".");
        }
    }
}

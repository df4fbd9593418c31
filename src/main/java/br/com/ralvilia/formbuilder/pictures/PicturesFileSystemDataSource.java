/*
 * Manages two picture albums under the public Pictures directory: a pending album for new shots
 * and a finished album for uploaded ones. Each album path is worked out again on every call, and
 * the directory is created if it does not exist. pending() lists the pending album only and caches
 * nothing. files() merges both albums into one list and caches it until reset() is called.
 * uploaded() moves a file into the finished album. get() and delete() look at the given path first
 * and then for the same name in the finished album.
 */
package br.com.ralvilia.formbuilder.pictures;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import br.com.ralvilia.ui.utils.WatchDog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PicturesFileSystemDataSource {

    private final String defaultAlbum;

    private final String finishedAlbum;

    /**
     * Cached result of files(...); null means not loaded yet, and reset() puts it back to null.
     */
    private List<File> files;

    /**
     * May be null, in which case loadInto accepts every listed file.
     */
    private final PictureFilter filter;

    public PicturesFileSystemDataSource(String defaultAlbum, String finishedAlbum, PictureFilter filter) {
        this.defaultAlbum = defaultAlbum;
        this.finishedAlbum = finishedAlbum;
        this.filter = filter;
    }

    public String getStoragePath() {
        return getStoragePath(defaultAlbum);
    }

    public String getFinishedStoragePath() {
        return getStoragePath(finishedAlbum);
    }

    public boolean areStoragesReady() {
        return isStorageReady() && isFinishedStorageReady();
    }

    /**
     * Readiness only means resolving the path did not throw, which happens when storage is not
     * mounted writable; a failed directory creation is just logged, so it still gives true.
     */
    public boolean isStorageReady() {
        try {
            getStoragePath();
            return true;
        } catch (Exception e) {
            WatchDog.seeIt(e);
            return false;
        }
    }

    public boolean isFinishedStorageReady() {
        try {
            getFinishedStoragePath();
            return true;
        } catch (Exception e) {
            WatchDog.seeIt(e);
            return false;
        }
    }

    /**
     * Throws RuntimeException unless the storage state is MEDIA_MOUNTED, which makes the readiness
     * checks return false.
     */
    private String getStoragePath(String albumName) {
        if (!isExternalStorageWritable())
            throw new RuntimeException("Unable to write to external storage!");

        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);

        // mkdirs returns false when the directory already exists, so existence is checked as well;
        // on real failure the error is logged and reported, but the path is still returned.
        boolean created = file.mkdirs();
        if (!file.exists() && !created) {
            Log.e("Ralvilia", "Directory not created: " + file.getAbsolutePath());
            WatchDog.seeIt(new Exception("Could not create " + file.getAbsolutePath() + " directory."));
        } else {
            Log.d("Ralvilia", "Directory created (or exists): " + file.getAbsolutePath());
        }

        return file.getAbsolutePath();
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not writable, so paths cannot be resolved in
        // that state.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public List<File> pending() {
        List<File> result = new ArrayList<File>();

        // A null name set means no filtering by file name; the result is rebuilt from disk on
        // every call.
        loadInto(result, getStoragePath(), null);
        sortByDate(result);

        return result;
    }

    public List<File> files() {
        return files(null);
    }

    public List<File> files(Collection<String> filenames) {
        // The cached list is returned as is, so the filenames argument only has an effect on the
        // first call after construction or reset().
        if (files != null)
            return files;

        files = new ArrayList<>();
        // Pending files are loaded first, then finished ones, and the sort then orders both albums
        // together by modification time.
        for (String path : new String[] { getStoragePath(), getFinishedStoragePath() }) {
            loadInto(files, path, filenames);
        }

        sortByDate(files);
        return files;
    }

    /** Create a file Uri for saving an image */
    public Uri getOutputMediaFileUri(String suffix) {
        return Uri.fromFile(getOutputMediaFile(suffix));
    }

    /** Create a File for saving an image */
    public File getOutputMediaFile(String suffix) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        // The timestamp has one-second resolution, so two calls in the same second with the same
        // suffix give the same path.
        return new File(getStoragePath() + File.separator + "IMG_" + timeStamp + "_" + suffix + ".jpg");
    }

    public void reset() {
        this.files = null;
    }

    public void uploaded(File file) {
        File dest = new File(getFinishedStoragePath(), file.getName());
        // renameTo reports failure only through its return value; a failed move is logged and the
        // file stays in the pending album.
        boolean success = file.renameTo(dest);
        Log.d("Ralvilia", String.format("Moving %s to %s. Success? %s", file.getAbsolutePath(), dest.getAbsolutePath(), success));
    }

    private void sortByDate(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Ascending order, so the oldest file comes first; lastModified is 0 for a file
                // that no longer exists, which puts it at the front.
                return Long.valueOf(lhs.lastModified()).compareTo(Long.valueOf(rhs.lastModified()));
            }
        });
    }

    private void loadInto(List<File> dest, String path, Collection<String> filenames) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // added.
        File[] files = new File(path).listFiles();
        if (files == null)
            return;

        for (int i = 0; i < files.length; i++) {
            String filename = files[i].getName();
            if (filenames != null && !filenames.contains(filename))
                continue;

            if (this.filter != null) {
                // The filter receives the absolute path, not only the name used for the filenames
                // check.
                if (this.filter.allow(files[i].getAbsolutePath())) {
                    dest.add(files[i]);
                }
            } else
                dest.add(files[i]);
        }
    }

    /**
     * Removes the given file if it exists, otherwise the file with the same name in the finished
     * album; nothing is reported when neither exists or deletion fails.
     */
    public void delete(File picture) {
        // Check in temporary place first
        if (picture.exists()) {
            picture.delete();
        } else {
            File file = new File(getFinishedStoragePath(), picture.getName());
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Returns null when the file is neither at its own path nor in the finished album by name.
     */
    public File get(File picture) {
        // Check in temporary place first
        if (picture.exists()) {
            return picture;
        } else {
            File file = new File(getFinishedStoragePath(), picture.getName());
            if (file.exists())
                return file;
        }

        return null;
    }
}

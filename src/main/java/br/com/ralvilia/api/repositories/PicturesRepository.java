/*
 * Keeps picture rows and their image files in step. Queries go through the generic DAO from
 * BaseRepository, while single-column updates and inserts go through DatabaseUtils. remove deletes
 * the row and then the file at the picture's path, and removePictures and wipe call it for each
 * picture they collect. add and findByPath look pictures up by path, so add skips a path that is
 * already stored.
 */
package br.com.ralvilia.api.repositories;

import android.content.Context;
import android.util.Log;

import br.com.ralvilia.api.database.DatabaseUtils;
import br.com.ralvilia.api.models.Picture;

import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PicturesRepository extends BaseRepository<Picture, Integer> {

    public PicturesRepository(Context context) {
        super(context, Picture.class);
    }

    /**
     * Selects rows whose draft column is false; markAsDraft with true takes a picture out of this
     * set.
     */
    public Collection<Picture> getPending() throws Exception {
        return getGenericDao().queryForEq("draft", Boolean.FALSE);
    }

    public void markAsDraft(Picture picture, Boolean draft) {
        try {
            // Updates only the draft column of the row matched by id; an SQLException is rethrown
            // as an unchecked RuntimeException.
            DatabaseUtils.update(context, Picture.class, "id", String.valueOf(picture.getId()), "draft", draft);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void removePictures(Collection<Picture> pictures) throws Exception {
        Picture picture;
        Iterator<Picture> iterator = pictures.iterator();
        while (iterator.hasNext()) {
            picture = iterator.next();
            remove(picture);
        }
    }

    public void remove(Picture picture) {
        // The row is deleted even when the file is missing; a missing file is only logged as an
        // error.
        getGenericDao().delete(picture);
        File file = new File(picture.getPath());
        if (file.exists()) {
            Log.d("Ralvilia", "Removed: " + picture.getPath());
            file.delete();
        } else {
            Log.e("Ralvilia", "Could not remove picture: " + picture + ", inexistent.");
        }
        Log.d("Ralvilia", "Removed picture: " + picture);
    }

    public Picture findByPath(String path) {
        QueryBuilder<Picture, Integer> queryBuilder = getGenericDao().queryBuilder();
        try {
            // Returns the first row with this path, or null when none matches; an SQLException is
            // logged and also yields null.
            return getGenericDao().queryForFirst(queryBuilder.where().eq("path", path).prepare());
        } catch (SQLException e) {
            Log.e("Ralvilia", "Failed to 'findByPath': " + path, e);
        }
        return null;
    }

    public void add(Picture picture) {
        QueryBuilder<Picture, Integer> queryBuilder = getGenericDao().queryBuilder();

        try {
            List<Picture> results = getGenericDao().query(queryBuilder.where().eq("path", picture.getPath()).prepare());
            // Adding the same path a second time stores nothing; query errors are logged, not
            // thrown.
            if (results.size() == 0) {
                DatabaseUtils.createIfNotExists(context, picture);
            }
        } catch (SQLException e) {
            Log.e("Ralvilia", "Failed to add: " + picture, e);
        }
    }

    public void wipe() throws Exception {
        // Only non-draft pictures are removed here; draft ones keep both their row and their file.
        Collection<Picture> pictures = getPending();
        for (Picture picture : pictures) {
            remove(picture);
        }
    }
}

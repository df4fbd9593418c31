/*
 * Picture listener that behaves exactly like DefaultOnPictureListener; the tag argument is
 * accepted but neither stored nor passed on.
 */
package br.com.ralvilia.pictures;

import android.app.Activity;
import android.widget.ScrollView;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.formbuilder.pictures.PicturesController;

public class TaggedOnPictureListener extends DefaultOnPictureListener implements PicturesController.OnPictureListener {
    public TaggedOnPictureListener(Activity activity, Job job, String uuid, ScrollView parentScrollView, PicturesController.OnPictureListener nestedOnPictureListener, String tag) {
        super(activity, job, uuid, parentScrollView, nestedOnPictureListener);
    }
}

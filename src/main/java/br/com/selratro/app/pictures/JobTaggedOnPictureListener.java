/*
 * A thin subclass of DefaultOnPictureListener that passes the activity, job, purpose, scroll view
 * and delegate listener to the superclass constructor and adds no behaviour of its own.
 */
package br.com.selratro.app.pictures;

import android.app.Activity;
import android.widget.ScrollView;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.formbuilder.pictures.PicturesController;
import br.com.ralvilia.pictures.DefaultOnPictureListener;

public class JobTaggedOnPictureListener extends DefaultOnPictureListener implements PicturesController.OnPictureListener {
    public JobTaggedOnPictureListener(Activity activity, Job job, String purpose, ScrollView wrapperView, PicturesController.OnPictureListener listener, String jobTag) {
        super(activity, job, purpose, wrapperView, listener);
    }
}

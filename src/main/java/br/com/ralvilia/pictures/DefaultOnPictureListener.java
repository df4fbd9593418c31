/*
 * Picture event listener that passes each event on to an optional nested listener, which
 * setNestedOnPictureListener can swap out later. When a picture is taken it also scrolls the given
 * scroll view to the bottom, if there is one, and then starts the picture sync service.
 */
package br.com.ralvilia.pictures;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.utils.ServiceUtils;
import br.com.ralvilia.base.R;
import br.com.ralvilia.formbuilder.pictures.PicturesController;

import java.util.Map;

public class DefaultOnPictureListener implements PicturesController.OnPictureListener {

    private PicturesController.OnPictureListener nestedOnPictureListener;

    private final Activity activity;

    private final Job job;

    private final String uuid;

    private final ScrollView parentScrollView;

    public DefaultOnPictureListener(Activity activity, Job job, String uuid, ScrollView parentScrollView, PicturesController.OnPictureListener nestedOnPictureListener) {
        this.activity = activity;
        this.job = job;
        this.uuid = uuid;
        this.parentScrollView = parentScrollView;
        this.nestedOnPictureListener = nestedOnPictureListener;
    }

    @Override
    public void onTaken(String path) {
        addPicture(path);

        // Posted to the view's message queue, so the scroll runs on the UI thread after the
        // current event has been handled instead of during onTaken.
        if (parentScrollView != null)
            parentScrollView.post(new Runnable() {
                @Override
                public void run() {
                    View placeHolder = activity.findViewById(R.id.pictures_place_holder_scrollview);
                    parentScrollView.scrollTo(0, placeHolder.getBottom());
                    // scrollTo first jumps to the placeholder's bottom edge; fullScroll then moves
                    // to the very end of the content.
                    parentScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });


        // The nested listener is called after the scroll is queued, but before that queued scroll
        // runs.
        if (nestedOnPictureListener != null)
            nestedOnPictureListener.onTaken(path);

        // Called for every taken picture, after the nested listener has been notified.
        ServiceUtils.startPictureSyncService(activity);
    }

    @Override
    public void onShown(String path) {
        if (nestedOnPictureListener != null)
            nestedOnPictureListener.onShown(path);
    }

    @Override
    public void onRemoved(String path) {
        if (nestedOnPictureListener != null)
            nestedOnPictureListener.onRemoved(path);
    }

    @Override
    public void onUpdated(String fullPath, Map<String, Object> data) {
        if (nestedOnPictureListener != null)
            nestedOnPictureListener.onUpdated(fullPath, data);
    }

    @Override
    public void setNestedOnPictureListener(PicturesController.OnPictureListener nestedOnPictureListener) {
        this.nestedOnPictureListener = nestedOnPictureListener;
    }

    private void addPicture(String pictureFullPath)
    {
    }
}

package br.com.ralvilia.formbuilder.pictures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.ralvilia.api.utils.ServiceUtils;
import br.com.ralvilia.formbuilder.FormDynamicBuilder;
import br.com.ralvilia.formbuilder.SubFormBuilder;
import br.com.ralvilia.ui.utils.ConfirmDialog;
import br.com.ralvilia.workflows.JobDraftBinderWire;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Takes pictures into the album the information listener names and shows them as thumbnails in
 * the holder. Tapping a thumbnail edits its attributes (when sub-form fields are set); a long press
 * removes it.
 */
public class PicturesController {

    private final Activity activity;
    private final ViewGroup holder;
    private final HorizontalScrollView scrollView;
    private final OnPictureInformationListener infoListener;
    private final OnPictureListener listener;
    private final PicturesFileSystemDataSource dataSource;
    private int imageSize = 300;
    /**
     * The file a capture or crop was asked to write, until its result arrives.
     */
    private File pending;
    private List<Map<String, Object>> subFormFields;
    private FormDynamicBuilder masterBuilder;
    private PictureAttributesHelper attributesHelper;

    public PicturesController(Activity activity, View holder, HorizontalScrollView scrollView,
                              OnPictureInformationListener infoListener, OnPictureListener listener,
                              PictureFilter filter) {
        this.activity = activity;
        this.holder = (ViewGroup) holder;
        this.scrollView = scrollView;
        this.infoListener = infoListener;
        this.listener = listener;
        this.dataSource = new PicturesFileSystemDataSource(infoListener.requestDirectoryName(),
                infoListener.requestFinishedDirectoryName(), filter);
    }

    /**
     * The cropper's result comes back with CropImage's request code (203).
     */
    public void requestTakeAndCrop(boolean fixAspectRatio, int aspectX, int aspectY) {
        pending = dataSource.getOutputMediaFile(infoListener.requestNewFileName());
        CropImage.activity()
                .setOutputUri(Uri.fromFile(pending))
                .setFixAspectRatio(fixAspectRatio)
                .setAspectRatio(aspectX, aspectY)
                .start(activity);
    }

    public void requestTake(int requestCode) {
        pending = dataSource.getOutputMediaFile(infoListener.requestNewFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pending));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the file this controller asked for, else the one at uri. A controller that asked for
     * nothing, or whose file was not written, ignores the call.
     */
    public void onPictureTaken(Uri uri) {
        File file = pending != null ? pending : uri != null ? new File(uri.getPath()) : null;
        pending = null;
        if (file == null || !file.exists())
            return;
        addThumbnail(file);
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));
        if (listener != null)
            listener.onTaken(file.getAbsolutePath());
    }

    /**
     * Prefills wire with the picture's stored attributes and opens the sub-form; its submit
     * reports them through onUpdated.
     */
    public void openEditForm(final String imagePath, final JobDraftBinderWire wire) {
        Map<String, Object> attributes = attributesHelper.getAttributesForFile(imagePath);
        if (attributes != null)
            wire.updateFrom(attributes);
        new SubFormBuilder(activity, masterBuilder).build(null, subFormFields, wire, () -> {
            if (listener != null)
                listener.onUpdated(imagePath, wire.getDraft());
        }).show();
    }

    public void setSubFormsFields(List<Map<String, Object>> fields, FormDynamicBuilder masterBuilder,
                                  PictureAttributesHelper helper) {
        this.subFormFields = fields;
        this.masterBuilder = masterBuilder;
        this.attributesHelper = helper;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Shows the pictures with these file names (in both albums, through the filter).
     */
    public void refresh(Collection<String> fileNames) {
        holder.removeAllViews();
        if (fileNames.isEmpty())
            return;
        dataSource.reset();
        for (File file : dataSource.files(fileNames)) {
            addThumbnail(file);
            if (listener != null)
                listener.onShown(file.getAbsolutePath());
        }
    }

    /**
     * The form was submitted: send its pictures.
     */
    public void confirmAll() {
        ServiceUtils.startPictureSyncService(activity);
    }

    private void addThumbnail(final File file) {
        final ImageView image = new ImageView(activity);
        image.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(decode(file));
        image.setOnClickListener(v -> {
            if (subFormFields != null)
                openEditForm(file.getAbsolutePath(), new JobDraftBinderWire());
        });
        image.setOnLongClickListener(v -> {
            new ConfirmDialog(activity, "Remover esta foto?").whenPositive(() -> {
                dataSource.delete(file);
                holder.removeView(image);
                if (listener != null)
                    listener.onRemoved(file.getAbsolutePath());
            }).show();
            return true;
        });
        holder.addView(image);
    }

    /**
     * Decodes at a power-of-two scale no smaller than the thumbnail.
     */
    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= imageSize
                && options.outHeight / (options.inSampleSize * 2) >= imageSize)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Told what happens to the pictures.
     */
    public interface OnPictureListener {
        void onTaken(String fullPath);

        void onShown(String fullPath);

        void onRemoved(String fullPath);

        void onUpdated(String fullPath, Map<String, Object> data);

        void setNestedOnPictureListener(OnPictureListener nested);
    }

    /**
     * Names new pictures and the albums they go to (pending, then uploaded).
     */
    public interface OnPictureInformationListener {
        /** Without extension. */
        String requestNewFileName();

        String requestDirectoryName();

        String requestFinishedDirectoryName();
    }

    /**
     * Stored attributes of a picture, or null for an unknown one.
     */
    public interface PictureAttributesHelper {
        Map<String, Object> getAttributesForFile(String path);
    }
}

/*
 * Captures a signature full screen for a job and returns it as an image file. When the user saves,
 * the drawing is written as a JPEG into a picture album directory, the media scanner is asked to
 * index it, the picture sync service is started, and the file path goes back as NEW_IMAGE_PATH.
 * When the intent carries an AFTER_FORM_TEMPLATE map, saving first shows that sub-form and
 * finishes only after it is submitted, adding the form draft as FORM_DATA. The required SIGN tag
 * decides, through TaggedPinnedOnPictureInformationListener, the directory and the file name.
 */
package br.com.selratro.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import br.com.ralvilia.api.utils.ServiceUtils;
import br.com.ralvilia.formbuilder.FormDynamicBuilder;
import br.com.ralvilia.formbuilder.SubForm;
import br.com.ralvilia.formbuilder.SubFormBuilder;
import br.com.ralvilia.ui.utils.DebouncedOnClickListener;
import br.com.ralvilia.workflows.JobDraftBinderWire;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseJobActivity;
import br.com.selratro.app.custom.CustomFormListeners;
import br.com.selratro.app.custom.CustomFormStylesheet;
import br.com.selratro.app.custom.SignatureFileProvider;
import br.com.selratro.app.pictures.TaggedPinnedOnPictureInformationListener;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignatureActivity extends AppBaseJobActivity {

    private SignaturePad mSignaturePad;
    private Button mClearButton;
    private Button mSaveButton;
    private TaggedPinnedOnPictureInformationListener mPictureInformationListener;
    /**
     * Intent extra keys: SIGN is required and AFTER_FORM_TEMPLATE is optional.
     */
    public static final String SIGNATURE_TAG = "SIGN";
    public static final String AFTER_FORM_TEMPLATE = "AFTER_FORM_TEMPLATE";
    private Map<String, Object> mSignatureAfterForm;
    private String mSignatureTag;
    /**
     * Set only when the after-form is submitted; it stays null otherwise, and then FORM_DATA is
     * left out of the result.
     */
    private HashMap<String, Object> mFormData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_signature);

        checkWorkflow();

        mSignatureAfterForm = (Map) getIntent().getSerializableExtra(AFTER_FORM_TEMPLATE);
        Log.d("Ralvilia", "SignatureActivity@onCreate: mSignatureAfterForm = " + mSignatureAfterForm);

        mSignatureTag = getIntent().getStringExtra(SIGNATURE_TAG);
        // Without a tag no file location can be derived, so the activity stops at once.
        if(mSignatureTag == null) {
            throw new RuntimeException("Please! Fix!");
        }

        mPictureInformationListener = new TaggedPinnedOnPictureInformationListener(getRoute(), getJob(), mSignatureTag);

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // Save and clear are enabled only after something is signed, and the pad's clear event
        // disables both again.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        // Shared last step for both save paths. If the file cannot be written, it only shows a
        // toast, and the activity stays open with its buttons as they were.
        final Runnable onFinishRunnable = new Runnable() {
            @Override
            public void run() {
                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                File imageFile = addJpgSignatureToGallery(signatureBitmap);

                if(imageFile != null) {
                    Intent data = new Intent();
                    data.putExtra("NEW_IMAGE_PATH", imageFile.getAbsolutePath());

                    if(mFormData != null) {
                        data.putExtra("FORM_DATA", mFormData);
                    }

                    ServiceUtils.startPictureSyncService(SignatureActivity.this);
                    setResult(RESULT_OK, data);

                    finish();
                } else {
                    Toast.makeText(SignatureActivity.this, getString(R.string.failure_to_register_picture), Toast.LENGTH_SHORT).show();
                }
            }
        };

        mSaveButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With a template, the file is written only after the sub-form is submitted.
                if(mSignatureAfterForm != null) {
                    openForm(onFinishRunnable);
                } else {
                    onFinishRunnable.run();
                }
            }
        });
    }

    /**
     * Builds a sub-form from the template's "title" and "fields" with a fresh JobDraftBinderWire
     * and without a cancel button. On submit, the wire's draft becomes mFormData before the finish
     * step runs.
     */
    public void openForm(final Runnable onFinishRunnable) {
        HashMap<String, Object> errors = new HashMap<>();
        final JobDraftBinderWire wire = new JobDraftBinderWire();
        FormDynamicBuilder builder = new FormDynamicBuilder(this,
                getUserContext(),
                wire,
                errors,
                new CustomFormStylesheet(),
                new CustomFormListeners(),
                new SignatureFileProvider());

        String title = (String) mSignatureAfterForm.get("title");
        List<Map<String, Object>> formContents = (List<Map<String, Object>>) mSignatureAfterForm.get("fields");
        SubFormBuilder subFormBuilder = new SubFormBuilder(this, builder);
        SubForm subForm = subFormBuilder.setShowCancelButton(false).build(title, formContents, wire, new SubForm.SubFormListener() {
            @Override
            public void onSubmit() {
                mFormData = wire.getDraft();
                onFinishRunnable.run();
            }
        });

        subForm.show();
    }

    public File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs() also returns false when the directory already exists; the File is returned
        // either way.
        if (!file.mkdirs()) {
            Log.e("Ralvilia", "Directory not created");
        }
        return file;
    }

    public void saveBitmapToJPG(Bitmap source, File photo) throws IOException {
        // Paints opaque white under the signature on a same-size ARGB_8888 copy, because JPEG
        // stores no alpha, then compresses it at quality 80.
        Bitmap newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }

    private File getFile() {
        // The directory and base name both come from the tag-based listener, and ".jpg" is
        // appended.
        return new File(getAlbumStorageDir(mPictureInformationListener.requestDirectoryName()), mPictureInformationListener.requestNewFileName() + ".jpg");
    }

    private File getFileFinished() {
        return new File(getAlbumStorageDir(mPictureInformationListener.requestFinishedDirectoryName()), mPictureInformationListener.requestNewFileName() + ".jpg");
    }

    /**
     * Returns null when writing fails, and the finish step treats null as a failure.
     */
    public File addJpgSignatureToGallery(Bitmap signature) {
        File photo = null;
        try {
            photo = getFile();
            saveBitmapToJPG(signature, photo);
            scanMediaFile(photo);
        } catch (IOException e) {
            Log.e("Ralvilia", "Error", e);
            e.printStackTrace();
            photo = null;
        }

        return photo;
    }

    private void scanMediaFile(File photo) {
        // Broadcasts the new file's URI so the media scanner indexes it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
}

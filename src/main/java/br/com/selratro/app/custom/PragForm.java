/*
 * Builds the views of a data-entry form: each public method adds one kind of field to the parent
 * layout, using the shared FormBuilder and the current route, job and account in UserContext. Text
 * fields and the spinner are bound to object properties by name, and submit turns the configured
 * builder into a Form. Picture fields show only files whose paths match the current route, job and
 * tag. Signature fields show a stored signature image, looked up first in the pending album
 * directory and then in the finished one, or a blank placeholder when neither holds the file.
 */
package br.com.selratro.app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralvilia.activities.RequestCodes;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.formbuilder.EditTextBuilder;
import br.com.ralvilia.formbuilder.Form;
import br.com.ralvilia.formbuilder.FormBuilder;
import br.com.ralvilia.formbuilder.Option;
import br.com.ralvilia.formbuilder.PicturesBuilder;
import br.com.ralvilia.formbuilder.SpinnerBuilder;
import br.com.ralvilia.formbuilder.pictures.PictureFilter;
import br.com.ralvilia.pictures.TaggedOnPictureInformationListener;
import br.com.ralvilia.pictures.TaggedOnPictureListener;
import br.com.ralvilia.utils.Wrapper;
import br.com.selratro.app.R;
import br.com.selratro.app.activities.SignatureActivity;
import br.com.selratro.app.pictures.TaggedPinnedOnPictureInformationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PragForm {

    /**
     * Full width and content height; shared by every instance and used when adding labels and the
     * spinner.
     */
    static final LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    static final LinearLayout.LayoutParams radioLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Cast to Activity in pictures and in the signature click handler, so it must be an Activity
     * whenever those run.
     */
    private final Context appContext;
    private final UserContext userContext;
    private final BinderWire wire;
    private final LinearLayout parent;
    private final FormBuilder formBuilder;

    public PragForm(Context context, UserContext userContext, BinderWire wire, LinearLayout parent, FormBuilder formBuilder) {
        this.appContext = context;
        this.userContext = userContext;
        this.wire = wire;
        this.parent = parent;
        this.formBuilder = formBuilder;
    }


    /**
     * Sets title and action on the shared builder and turns on two confirmations: leaving warns
     * that entered data will be lost, and continuing warns that the data is saved and can no
     * longer be edited.
     */
    public Form submit(String title, String actionLabel, String action) {
        return formBuilder.setTitle(title)
            .setAction(action)
            .setActionLabel(actionLabel)
            .setAskConfirmationBeforeCancel(true).setAskConfirmationBeforeCancelText("Deseja realmente voltar? Qualquer informação inserida nessa tela será perdida.")
            .setAskConfirmationBeforeContinue(true).setAskConfirmationBeforeContinueText("Continuar? Informações inseridas serão salvas e não poderão ser mais editadas.")
            .build();
    }

    /**
     * The label view is handed to the pictures builder rather than added to the parent here. Both
     * listeners get the same route, job and tag, so saved pictures carry the tag that the filter
     * below checks.
     */
    public void pictures(String label, String tag, int minimumPictures, int maximumPictures) {
        TextView labelView = formBuilder.textViewBuilder(R.layout.component_form_label)
                .setText(label).build();
        PicturesBuilder builder = formBuilder.picturesBuilder(R.layout.component_take_pictures)
            .setIntroductionText("")
            .setLabelView(labelView)
            .setRequestCode(42)
            .setMinimalNumberOfPictures(minimumPictures)
            .setMaximumNumberOfPictures(maximumPictures)
            .setOnPictureInformationListener(new TaggedOnPictureInformationListener(userContext.getRoute(), userContext.getJob(), tag, null))
                .setOnPictureListener(new TaggedOnPictureListener((Activity)appContext, userContext.getJob(), userContext.getUuid(), null, null, tag));

        // The filter limits the shown pictures to files belonging to this route, job and tag.
        parent.addView(builder.build(filter(userContext.getRoute(), userContext.getJob(), tag)));
    }

    /**
     * Shows the stored signature for this tag, or a blank placeholder when there is none. Tapping
     * opens SignatureActivity with the same request code that is set on the image builder.
     */
    public void signature(String label, final String signatureTag) {
        parent.addView(formBuilder.textViewBuilder(R.layout.component_form_label)
                .setText(label).build(), defaultLayoutParams);
        // Never the stored image when no signature file exists; getSignatureBitmap substitutes the
        // blank_signature drawable.
        Bitmap bitmap = getSignatureBitmap(appContext, userContext, signatureTag);
        View image = formBuilder.imageViewBuilder(R.layout.component_image_view)
            .setImageBitmap(bitmap)
            .setRequestCode(RequestCodes.SIGNATURE_REQUEST_CODE)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Job and route ids are sent only when present, so SignatureActivity may
                    // receive neither of them.
                    Intent intent = new Intent(appContext, SignatureActivity.class);
                    intent.putExtra("ACCOUNT", userContext.getAccount());
                    if (userContext.getJob() != null) {
                        intent.putExtra("JOB_ID", userContext.getJob().getId());
                    }
                    if (userContext.getRoute() != null) {
                        intent.putExtra("ROUTE_ID", userContext.getRoute().getId());
                    }
                    // The tag tells the activity which signature it is capturing, matching the
                    // file that getFile and getFileFinished look up.
                    intent.putExtra("SIGN", signatureTag);
                    ((Activity)appContext).startActivityForResult(intent, RequestCodes.SIGNATURE_REQUEST_CODE);
                }
            }).build();
        parent.addView(image);
    }

    /**
     * A required single-line field in capitals, filled from the bound property when built.
     */
    public void input(String hint, String bind) {
        View input = formBuilder.editTextBuilder()
                .bindTo(bind, FormBuilder.InitialBind.OBJECT_TO_VIEW)
            .setValidator(new Binder.NotEmptyValidator(appContext))
            .setHint(hint).allCaps().build();
        parent.addView(input);
    }

    /**
     * Like input but multi-line and not in capitals; the not-empty validator is attached only when
     * required is true.
     */
    public void textarea(String hint, String bind, boolean required) {
        EditTextBuilder builder = formBuilder.editTextBuilder()
            .setHint(hint)
            .asTextArea(2)
                .bindTo(bind, FormBuilder.InitialBind.OBJECT_TO_VIEW);
        if (required) {
            builder.setValidator(new Binder.NotEmptyValidator(appContext));
        }
        parent.addView(builder.build());
    }

    /**
     * A required field edited through a time picker, filled from the bound property when built.
     */
    public void time(String hint, String bind) {
        View input = formBuilder.editTextBuilder()
                .bindTo(bind, FormBuilder.InitialBind.OBJECT_TO_VIEW)
            .setValidator(new Binder.NotEmptyValidator(appContext))
            .setHint(hint).asTimePicker().allCaps().build();
        parent.addView(input);
    }

    /**
     * Options come from the stored list named listName for the current account, after a
     * placeholder whose code and value are both "<Selecione>"; a list with two items gives three
     * options. Unlike the text fields, the initial bind runs from view to object.
     */
    public void combo(String labelText, String bind, String listName) {
        TextView labelView = formBuilder.textViewBuilder(R.layout.component_form_label)
                .setText(labelText).build();
        parent.addView(labelView, defaultLayoutParams);
        // Needs an account in UserContext, since its name keys the list lookup.
        List<ListItem> items = new ListItemsRepository(appContext).getItems(userContext.getAccount().getName(), listName);
        List<Option> options = new ArrayList<>();
        options.add(new Option("<Selecione>", "<Selecione>"));
        for (ListItem it : items) {
            options.add(new Option(it.getCode(), it.getValue()));
        }
        // Holds the currently selected option of the spinner.
        final Wrapper reasonWrapper = new Wrapper();
        parent.addView(formBuilder.spinnerBuilder()
            .setOptions(options, R.layout.component_simple_spinner_item)
                .bindTo(bind, FormBuilder.InitialBind.VIEW_TO_OBJECT)
            .setHint("<Selecione>")
            .setLabelView(labelView)
            .setAsRequired()
            .setOnSelectedListener(new SpinnerBuilder.OnSelectedListener() {
                @Override
                public void onSelected(Option option) {
                    reasonWrapper.value = option;
                }

                @Override
                public void onNothingSelected() {
                    // Cleared when the spinner reports no selection, so the wrapper never keeps a
                    // stale option.
                    reasonWrapper.value = null;
                }
            }).build(), defaultLayoutParams);
    }

    /**
     * Returns the decoded pending file if it exists; otherwise the decoded finished file; null
     * when neither exists or decoding fails.
     */
    private static Bitmap getExistingSignatureBitmap(UserContext userContext, String submissionTag) {
        Bitmap bitmap = null;
        File file = getFile(userContext, submissionTag);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            file = getFileFinished(userContext, submissionTag);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * Always falls back to the blank signature drawable, so callers get an image even before
     * anything has been signed.
     */
    private static Bitmap getSignatureBitmap(Context context, UserContext userContext, String submisionTag) {
        Bitmap bitmap = getExistingSignatureBitmap(userContext, submisionTag);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.blank_signature);
        }
        return bitmap;
    }

    /**
     * Accepts a path only if it contains "R" plus the route id, or "Rnone" when there is no route;
     * "J" plus the job id when a job is set; and "T" plus the tag when the tag is non-null.
     * Example: route 5, job 12, tag "sig" requires "R5", "J12" and "Tsig" in the path.
     */
    public static PictureFilter filter(final Route route, final Job job, final String tag) {
        return new PictureFilter() {
            @Override
            public boolean allow(String canonicalPath) {
                String routeNamePart = route != null ? "R" + route.getId() : "Rnone";
                String tagNamePart = "T" + tag;
                boolean allow = canonicalPath.contains(routeNamePart);
                if (job != null) {
                    String jobNamePart = "J" + job.getId();
                    allow = allow && canonicalPath.contains(jobNamePart);
                }
                if (tag != null) {
                    allow = allow && canonicalPath.contains(tagNamePart);
                }
                return allow;
            }
        };
    }


    /**
     * Directory and file name come from TaggedPinnedOnPictureInformationListener for this route,
     * job and tag, with ".jpg" added.
     */
    private static File getFile(UserContext userContext, String submissionTag) {
        TaggedPinnedOnPictureInformationListener listener = new TaggedPinnedOnPictureInformationListener(userContext.getRoute(),
                userContext.getJob(), submissionTag);
        File root = getAlbumStorageDir(listener.requestDirectoryName());
        return new File(root, listener.requestNewFileName() + ".jpg");
    }

    /**
     * Same file name as getFile, but in the finished directory named by the listener.
     */
    private static File getFileFinished(UserContext userContext, String submissionTag) {
        TaggedPinnedOnPictureInformationListener listener = new TaggedPinnedOnPictureInformationListener(userContext.getRoute(),
                userContext.getJob(), submissionTag);
        File root = getAlbumStorageDir(listener.requestFinishedDirectoryName());
        return new File(root, listener.requestNewFileName() + ".jpg");
    }

    /**
     * Lives under the shared public Pictures directory. mkdirs returns false both when creation
     * fails and when the directory already exists, so the log line alone does not show a failure;
     * the File is returned in either case.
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

package br.com.ralvilia.formbuilder;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.base.R;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.pictures.TaggedOnPictureInformationListener;
import br.com.ralvilia.pictures.TaggedOnPictureListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static br.com.ralvilia.formbuilder.FormBuilder.InitialBind.OBJECT_TO_VIEW;

/**
 * Renders a form template into a container, one existing builder per field.
 * <p>
 * A template is {"name", "title", "fields": [field, ...], "actions": [...]}; the actions are the
 * activity's. A field has "type", "key" (the property it binds, and the tag of its pictures or
 * signature), "label", "required" (true/false) and, by type:
 * <ul>
 * <li>section: a section title; label: a text, showing the key's value when there is one;</li>
 * <li>text, textarea, number, email, currency, date, time: an input with the label as hint;</li>
 * <li>select, radio: "options", a list of strings; checkbox: the label is the box's text;</li>
 * <li>rating: "stars" (5 by default);</li>
 * <li>pictures: "min" and "max" counts, and "fields" asked for each picture;</li>
 * <li>signature: opens the app's signature screen through FormListeners, which also gets
 * "after_subform" ({title, fields}, asked after signing).</li>
 * </ul>
 * A field with "depends_on" (the key of a radio field above it) shows only while that radio holds
 * "depends_value"; text and radio fields can be hidden this way.
 */
public class FormDynamicBuilder {

    private static final List<String> LABELLED = Arrays.asList("select", "radio", "rating", "pictures", "signature");

    private final Activity activity;
    private final UserContext userContext;
    private final BinderWire wire;
    private final Map<String, Object> template;
    private final FormStylesheet stylesheet;
    private final FormListeners listeners;
    private final FileProvider fileProvider;
    /**
     * Each signature and pictures field gets its own request code.
     */
    private int nextRequestCode = 300;

    public FormDynamicBuilder(Activity activity, UserContext userContext, BinderWire wire, Map<String, Object> template,
                              FormStylesheet stylesheet, FormListeners listeners, FileProvider fileProvider) {
        this.activity = activity;
        this.userContext = userContext;
        this.wire = wire;
        this.template = template;
        this.stylesheet = stylesheet;
        this.listeners = listeners;
        this.fileProvider = fileProvider;
    }

    @SuppressWarnings("unchecked")
    public Form build(LinearLayout container) {
        FormBuilder formBuilder = new FormBuilder(activity, new Binder(container, wire));
        formBuilder.setTitle((String) template.get("title"));
        List<Map<String, Object>> fields = (List<Map<String, Object>>) template.get("fields");
        for (int i = 0; i < fields.size(); i++)
            renderField(container, formBuilder, fields.get(i), i);
        return formBuilder.build();
    }

    /**
     * Adds the field's views to container and its component to formBuilder's form. position is the
     * field's index in the form (null in a sub-form): a section at 0 gets the first-section style.
     */
    @SuppressWarnings("unchecked")
    public void renderField(ViewGroup container, FormBuilder formBuilder, final Map<String, Object> field, Integer position) {
        String type = String.valueOf(field.get("type"));
        final String key = (String) field.get("key");
        String label = (String) field.get("label");
        boolean required = Boolean.TRUE.equals(field.get("required"));
        List<String> options = (List<String>) field.get("options");
        LinearLayout.LayoutParams params = stylesheet.getDefaultLayoutParams();

        TextView labelView = null;
        if (label != null && LABELLED.contains(type)) {
            labelView = formBuilder.textViewBuilder(stylesheet.getSimpleLabelLayoutId()).setText(label).build();
            container.addView(labelView, params);
        }

        Component component;
        View view;
        switch (type) {
            case "section":
            case "label": {
                int layoutId = !"section".equals(type) ? stylesheet.getSimpleLabelLayoutId()
                        : Integer.valueOf(0).equals(position) ? stylesheet.getFirstSectionTitleLayoutId()
                        : stylesheet.getSectionTitleLayoutId();
                TextViewBuilder b = formBuilder.textViewBuilder(layoutId).setText(label);
                if (key != null)
                    b.bindTo(key, OBJECT_TO_VIEW);
                component = b;
                view = b.build();
                break;
            }
            case "text":
            case "textarea":
            case "number":
            case "email":
            case "currency":
            case "date":
            case "time": {
                EditTextBuilder b = formBuilder.editTextBuilder(stylesheet.getEditTextLayoutId()).setHint(label);
                if ("textarea".equals(type)) b.asTextArea();
                else if ("number".equals(type)) b.asNumeric();
                else if ("email".equals(type)) b.asEmail();
                else if ("currency".equals(type)) b.asCurrency();
                else if ("date".equals(type)) b.asDatePicker();
                else if ("time".equals(type)) b.asTimePicker();
                b.bindTo(key, OBJECT_TO_VIEW);
                if (required)
                    b.setValidator("email".equals(type) ? new Binder.EmailValidator(activity) : new Binder.NotEmptyValidator(activity));
                component = b;
                view = b.build();
                break;
            }
            case "select": {
                // The prompt is the spinner's own hint, so choosing it counts as no choice.
                String prompt = activity.getString(R.string.spinner_select_prompt);
                List<Option> choices = new ArrayList<>();
                choices.add(new Option(prompt, prompt));
                for (String option : options)
                    choices.add(new Option(option, option));
                SpinnerBuilder b = formBuilder.spinnerBuilder()
                        .setOptions(choices, stylesheet.getSimpleSpinnerLayoutId())
                        .bindTo(key, OBJECT_TO_VIEW)
                        .setLabelView(labelView);
                if (required)
                    b.setAsRequired();
                component = b;
                view = b.build();
                break;
            }
            case "radio": {
                RadioGroupBuilder b = formBuilder.radioGroupBuilder().vertical().setLabelView(labelView);
                for (String option : options)
                    b.option().setText(option).setValue(option);
                b.bindTo(key, OBJECT_TO_VIEW);
                if (required)
                    b.setValidator(new Binder.NotEmptyValidator(activity));
                component = b;
                view = b.build();
                params = stylesheet.getRadioLayoutParams();
                break;
            }
            case "checkbox": {
                CheckBoxBuilder b = formBuilder.checkBoxBuilder().setText(label).bindTo(key, OBJECT_TO_VIEW);
                component = b;
                view = b.build();
                break;
            }
            case "rating": {
                RatingBarBuilder b = formBuilder.ratingBarBuilder()
                        .setNumStars(number(field.get("stars"), 5))
                        .setStepSize(1)
                        .setIsRequired(required)
                        .setLabelView(labelView)
                        .bindTo(key, OBJECT_TO_VIEW);
                component = b;
                view = b.build();
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            }
            case "pictures": {
                PicturesBuilder b = formBuilder.picturesBuilder(stylesheet.getPicturesLayoutId())
                        .setLabelView(labelView)
                        .setRequestCode(nextRequestCode++)
                        .setMinimalNumberOfPictures(number(field.get("min"), required ? 1 : 0))
                        .setMaximumNumberOfPictures(number(field.get("max"), Integer.MAX_VALUE))
                        .setOnPictureInformationListener(new TaggedOnPictureInformationListener(
                                userContext.getRoute(), userContext.getJob(), key, userContext.getUuid()))
                        .setOnPictureListener(new TaggedOnPictureListener(
                                activity, userContext.getJob(), userContext.getUuid(), null, null, key))
                        .bindTo(key, OBJECT_TO_VIEW);
                if (field.get("fields") != null)
                    b.setSubFormFields((List<Map<String, Object>>) field.get("fields"), this);
                component = b;
                // Every file name the information listener makes carries "_T<key>_".
                view = b.build(path -> path.contains("_T" + key + "_"));
                break;
            }
            case "signature": {
                final int requestCode = nextRequestCode++;
                ImageViewBuilder b = formBuilder.imageViewBuilder(stylesheet.getImageViewResourceId())
                        .setImageBitmap(new SignatureUtils(fileProvider, stylesheet.getBlankSignatureResourceId())
                                .getSignatureBitmap(activity, userContext, key))
                        .setRequestCode(requestCode)
                        .setOnClickListener(v -> listeners.onSignatureClick(activity, userContext, key, requestCode, field))
                        .setLabelView(labelView)
                        .bindTo(key, OBJECT_TO_VIEW);
                if (required)
                    b.setValidator(new Binder.NotEmptyValidator(activity));
                component = b;
                view = b.build();
                break;
            }
            default:
                Log.w("Ralvilia", "FormDynamicBuilder: unknown field type " + type);
                return;
        }
        container.addView(view, params);
        if (key != null)
            formBuilder.components.put(key, component);

        String dependsOn = (String) field.get("depends_on");
        if (dependsOn != null) {
            final Component target = component;
            final Object expected = field.get("depends_value");
            target.hide();
            formBuilder.components.get(dependsOn).registerConditional(value -> {
                if (expected.equals(value))
                    target.show();
                else
                    target.hide();
            });
        }
    }

    private static int number(Object value, int otherwise) {
        return value instanceof Number ? ((Number) value).intValue() : otherwise;
    }
}

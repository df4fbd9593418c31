/*
 * Drives FormDynamicBuilder and the form pieces around it inside a real activity. Each test turns
 * a compact JSON field list into a template and builds it into a LinearLayout. It then works the
 * generated widgets and reads the values back through the shared JobDraftBinderWire. find walks
 * the view tree to reach widgets by type in layout order, and label finds a TextView by its text.
 * The tests cover validation errors, radio-driven visibility, the first bind from stored values
 * with submit and reset, a bare Binder and PragForm, and the pictures field's maximum.
 */
package br.com.ralvilia.formbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.base.R;
import br.com.ralvilia.workflows.JobDraftBinderWire;
import br.com.selratro.app.custom.CustomFormListeners;
import br.com.selratro.app.custom.CustomFormStylesheet;
import br.com.selratro.app.custom.PragForm;
import br.com.selratro.app.custom.SignatureFileProvider;

/** The form rules: required fields, fields shown by a radio's value, and the first bind. */
@RunWith(RobolectricTestRunner.class)
public class FormDynamicBuilderTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity, container
     * and wire.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final LinearLayout container = new LinearLayout(activity);
    private final JobDraftBinderWire wire = new JobDraftBinderWire();

    @SuppressWarnings("unchecked")
    private Form render(String fields) {
        // Single quotes in the test strings become double quotes before Gson parses, so field
        // lists need no escaping. With Map.class, Gson yields nested maps and lists, and JSON
        // numbers such as max 2 become doubles.
        Map<String, Object> template = new Gson().fromJson(("{'fields':[" + fields + "]}").replace('\'', '"'), Map.class);
        // The builder writes each field's value into wire, which the assertions read back; build
        // fills container with the generated widgets.
        return new FormDynamicBuilder(activity, new UserContext("u", null, null, null, null), wire, template,
                new CustomFormStylesheet(), new CustomFormListeners(), new SignatureFileProvider()).build(container);
    }

    /**
     * Pre-order depth-first walk: a parent comes before its children, so get(0) is the first match
     * in layout order, and widgets nested inside wrappers are reached too.
     */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /**
     * Matches the exact text. Because EditText is a TextView, an input holding the same text would
     * also match. Throws AssertionError carrying the text when nothing matches.
     */
    private TextView label(String text) {
        for (TextView view : find(container, TextView.class))
            if (text.equals(view.getText().toString()))
                return view;
        throw new AssertionError(text);
    }

    @Test
    public void requiredFieldsHoldTheFormBackWithTheirErrorsUntilFilled() {
        Form form = render("{'type':'text','key':'name','label':'Nome','required':true},"
                + "{'type':'select','key':'kind','label':'Tipo','options':['A','B'],'required':true},"
                + "{'type':'radio','key':'ok','label':'Ok?','options':['Sim','Não']},"
                + "{'type':'rating','key':'stars','label':'Nota','required':true}");

        // Validating the untouched form sets the errors read on the next lines.
        assertFalse(form.isValid());
        TextInputLayout name = find(container, TextInputLayout.class).get(0);
        // The text input reports through its TextInputLayout, while the select and the rating put
        // their errors on their label TextView.
        assertEquals(activity.getString(R.string.validation_field_required), String.valueOf(name.getError()));
        assertEquals(activity.getString(R.string.spinner_select_an_option), String.valueOf(label("Tipo").getError()));
        assertEquals(activity.getString(R.string.field_required), String.valueOf(label("Nota").getError()));

        name.getEditText().setText("Ana");
        // Position 2 selects "B", because a prompt entry precedes "A" and "B". Idling runs the
        // selection callback the spinner posts to the main looper.
        find(container, Spinner.class).get(0).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        find(container, RatingBar.class).get(0).setRating(4);

        assertTrue(form.isValid());
        assertEquals("Ana", wire.valueOfAsString("name"));
        assertEquals("B", wire.valueOfAsString("kind"));
        // The rating is stored as the float's text, so 4 becomes "4.0".
        assertEquals("4.0", wire.valueOfAsString("stars"));
    }

    @Test
    public void aFieldDependingOnARadioShowsAndCountsOnlyForItsValue() {
        Form form = render("{'type':'radio','key':'problem','label':'Problema?','options':['Sim','Não']},"
                + "{'type':'text','key':'details','label':'Detalhes','required':true,'depends_on':'problem','depends_value':'Sim'}");
        TextInputLayout details = find(container, TextInputLayout.class).get(0);
        List<RadioButton> answers = find(container, RadioButton.class);

        // Hidden before any answer, and a hidden required field does not make the form invalid.
        assertEquals(View.GONE, details.getVisibility());
        assertTrue(form.isValid());
        answers.get(0).setChecked(true);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertFalse(form.isValid());
        // Checking the second button of the same RadioGroup unchecks the first, which hides
        // details again and stores "Não".
        answers.get(1).setChecked(true);
        assertEquals(View.GONE, details.getVisibility());
        assertTrue(form.isValid());
        assertEquals("Não", wire.valueOfAsString("problem"));
    }

    @Test
    public void theFirstBindShowsTheStoredValuesAndSubmitWritesTheEdits() {
        Map<String, Object> stored = new HashMap<>();
        stored.put("name", "Ana");
        stored.put("kind", "B");
        stored.put("ok", "Não");
        stored.put("done", "true");
        stored.put("stars", "3.0");
        stored.put("when", "2026-12-17T10:00:00-0300");
        // Values go into the wire before render, so the build's first bind must copy them into the
        // widgets: text, select item, radio option, the checkbox from "true" and the rating from
        // "3.0".
        wire.updateFrom(stored);
        Form form = render("{'type':'text','key':'name','label':'Nome'},"
                + "{'type':'select','key':'kind','label':'Tipo','options':['A','B']},"
                + "{'type':'radio','key':'ok','label':'Ok?','options':['Sim','Não']},"
                + "{'type':'checkbox','key':'done','label':'Feito'},"
                + "{'type':'rating','key':'stars','label':'Nota'},"
                + "{'type':'date','key':'when','label':'Quando'}");
        // Lets main-looper work from the build, such as the spinner's selection, finish before the
        // widgets are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextInputLayout name = find(container, TextInputLayout.class).get(0);
        assertEquals("Ana", name.getEditText().getText().toString());
        assertEquals("B", find(container, Spinner.class).get(0).getSelectedItem().toString());
        // Index 1 is the second option, "Não", matching the stored value.
        assertTrue(find(container, RadioButton.class).get(1).isChecked());
        assertTrue(find(container, CheckBox.class).get(0).isChecked());
        assertEquals(3f, find(container, RatingBar.class).get(0).getRating(), 0);

        name.getEditText().setText("Bia");
        // submit copies the edited text into the wire, while the untouched select keeps "B".
        form.submit();
        assertEquals("Bia", wire.valueOfAsString("name"));
        assertEquals("B", wire.valueOfAsString("kind"));

        // A reset clears the date too.
        form.reset();
        assertEquals("", wire.valueOfAsString("when"));
    }

    @Test
    public void aRadioGroupWithoutAValidatorAndPicturesWithoutAMinimumAreValid() {
        // A RadioGroup bound through a plain Binder with no validator: nothing checked still
        // counts as valid.
        RadioGroup group = new RadioGroup(activity);
        group.setId(View.generateViewId());
        container.addView(group);
        Binder binder = new Binder(container, wire);
        binder.bind("answer", group.getId());
        assertTrue(binder.isValid());

        // PragForm gets its own Binder over the same container and wire; with no picture taken,
        // the pictures field created with 0 must still let the submitted form be valid.
        PragForm prag = new PragForm(activity, new UserContext("u", null, null, null, null), wire, container,
                new FormBuilder(activity, new Binder(container, wire)));
        prag.pictures("Fotos", "fotos", 0, 8);
        assertTrue(prag.submit("Fotos", "OK", "finish").isValid());
    }

    @Test
    public void aPicturesFieldTakesNoPictureBeyondItsMaximumUntilOneIsRemoved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Form form = render("{'type':'pictures','key':'fotos','label':'Fotos','max':2}");
        View take = container.findViewWithTag("btn_take_picture");
        // Two rounds reach the field's max of 2, and the take button must still be enabled before
        // each one.
        for (int i = 0; i < 2; i++) {
            assertTrue(take.isEnabled());
            take.performClick();
            // The cropper writes the file it was given and answers 203.
            Uri output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("CROP_IMAGE_OUTPUT_URI");
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Data is null, so the field has to pick up the picture from the output file it chose.
            form.handleRequestCode(203, null);
        }
        // After the second picture the take button is disabled.
        assertFalse(take.isEnabled());

        ((ViewGroup) container.findViewWithTag("picture_place_holder")).getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(take.isEnabled());
        assertEquals(1, wire.valueOfAsObjects("fotos").size());
    }
}

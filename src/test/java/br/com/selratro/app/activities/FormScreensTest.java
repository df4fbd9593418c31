/*
 * Drives the three form screens under Robolectric: SimpleFormRenderActivity, FormRenderActivity
 * and SignatureActivity. Before each test, a signed-in session, mounted storage, an account with a
 * workflow and two "forms" templates are set up. Each test clicks through validation, feeds
 * picture or signature results back with receiveResult, then reads the event the action stored as
 * pending for account "bd". The helpers build the screen intent, find the single action button and
 * read those pending events.
 */
package br.com.selratro.app.activities;

import static br.com.ralvilia.formbuilder.FormDynamicBuilderTest.find;
import static br.com.selratro.app.TestServer.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.ralvilia.api.repositories.JobsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.app.Session;
import br.com.ralvilia.formbuilder.ObjectContainer;
import br.com.selratro.app.R;

/** The two form screens: a template from the "forms" list becomes a form whose action stores an event. */
@RunWith(RobolectricTestRunner.class)
public class FormScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built in signInWithForms and sent as the ACCOUNT extra, so every screen sees its workflow.
     */
    private Account account;

    @Before
    public void signInWithForms() {
        Session.getSession(context).register(7, "ana@bd.com.br", "token", "driver");
        // The picture and the signature are written as files, which needs external storage to
        // report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The workflow maps state "started" plus action "finish" to "finished". The installation
        // form's "finish" action relies on this to move job 101 from started to finished.
        account = parse("{'name':'bd','title':'BD','workflow':{'started':{'finish':'finished'}}}", Account.class);
        // Four fields; the "pictures" field needs at least one picture and asks a "note" for each.
        // The action name "reimbursement" becomes the stored event's type.
        ListItem reimbursement = parse("{'code':'reimbursement','value':'Reembolso','data':{'forms':[{'name':'reimbursement',"
                + "'title':'Reembolso','fields':[{'type':'select','key':'type','label':'Tipo','options':['Combustível','Pedágio'],'required':true},"
                + "{'type':'currency','key':'amount','label':'Valor','required':true},"
                + "{'type':'textarea','key':'description','label':'Descrição','required':true},"
                + "{'type':'pictures','key':'receipt','label':'Comprovante','min':1,'fields':[{'type':'text','key':'note','label':'Nota'}]}],"
                + "'actions':[{'name':'reimbursement','label':'Enviar','index':1,'notice':'Reembolso enviado'}]}]}}", ListItem.class);
        // The signature field carries an after_subform, which the form hands to SignatureActivity
        // as AFTER_FORM_TEMPLATE.
        ListItem installation = parse("{'code':'1','value':'Instalação','data':{'workflow':{},'forms':[{'name':'installation',"
                + "'title':'Instalação','fields':[{'type':'text','key':'serial','label':'Série','required':true},"
                + "{'type':'signature','key':'signature','label':'Assinatura','required':true,'after_subform':{'title':'Cliente','fields':[]}}],"
                + "'actions':[{'name':'finish','label':'Finalizar','index':1}]}]}}", ListItem.class);
        // Both templates are stored under account "bd" in the "forms" list. The screens pick one
        // by the form's name, not the item's code: "installation" is found although its item code
        // is "1".
        for (ListItem item : new ListItem[] {reimbursement, installation}) {
            item.setAccount("bd");
            item.setListName("forms");
            new ListItemsRepository(context).add(item);
        }
    }

    private Intent intent(Class<?> screen, String formName) {
        return new Intent(context, screen).putExtra("ACCOUNT", account).putExtra("FORM_NAME", formName);
    }

    /**
     * Each template here declares one action, so the first Button is that action's.
     */
    private static Button button(Activity activity) {
        return find(activity.findViewById(R.id.form_buttons_place_holder), Button.class).get(0);
    }

    /**
     * Each successful action click stores one event, so get(0) is the event of the only accepted
     * submit.
     */
    private List<Event> events() throws Exception {
        return new EventsRepository(context).getPendingEventsByAccount("bd");
    }

    @Test
    public void reimbursementIsRefusedWhileARequiredFieldIsEmptyThenStoredWithItsPicture() throws Exception {
        SimpleFormRenderActivity activity = Robolectric.buildActivity(SimpleFormRenderActivity.class,
                intent(SimpleFormRenderActivity.class, "reimbursement")).setup().get();
        View form = activity.findViewById(R.id.form_place_holder);
        assertEquals("Reembolso", activity.getTitle().toString());
        // Only text-like fields give TextInputLayouts, in form order: index 0 is the currency
        // "amount" and index 1 the textarea "description". The select is a Spinner and is not in
        // this list.
        List<TextInputLayout> inputs = find(form, TextInputLayout.class);

        // Submitting with every required field empty shows the validation toast, marks the
        // description as required and stores nothing.
        button(activity).performClick();
        assertEquals(context.getString(R.string.validation_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.validation_field_required), String.valueOf(inputs.get(1).getError()));
        assertTrue(events().isEmpty());

        // Position 1 yields "Combustível", the first option, so the spinner's options start at
        // position 1.
        find(form, Spinner.class).get(0).setSelection(1);
        // The currency input reads typed digits as cents: "1250" is stored as "12.50".
        inputs.get(0).getEditText().setText("1250");
        inputs.get(1).getEditText().setText("Almoço com cliente");
        // The picture comes from the cropper, which writes the file it was given and answers 203.
        form.findViewWithTag("btn_take_picture").performClick();
        // The take-picture button starts an activity for result, and its intent names the output
        // file in CROP_IMAGE_OUTPUT_URI.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra("CROP_IMAGE_OUTPUT_URI");
        // A 40×50 JPEG is written to that path, so the file exists when the result comes back.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
        // Running the main looper's pending work lets the screen handle the result and show the
        // picture's attribute dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The picture's own fields are asked in a dialog.
        AlertDialog attributes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's only input is the picture's "note" sub-field.
        find(attributes.getWindow().getDecorView(), TextInputLayout.class).get(0).getEditText().setText("Posto");
        attributes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Every required field is now filled and one picture is present, so this second click is
        // accepted.
        button(activity).performClick();

        Map<String, Object> data = events().get(0).getFormData();
        assertEquals("reimbursement", events().get(0).getType());
        assertEquals("Combustível", data.get("type"));
        assertEquals("12.50", data.get("amount"));
        assertEquals("Almoço com cliente", data.get("description"));
        // Each picture is an ObjectContainer. Its value is the file name alone, not the full path,
        // and its data holds the sub-fields.
        ObjectContainer receipt = ((List<ObjectContainer>) data.get("receipt")).get(0);
        assertEquals(new File(output.getPath()).getName(), receipt.value);
        assertEquals("Posto", receipt.data.get("note"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jobFormTakesTheSignatureAndItsActionMovesTheJob() throws Exception {
        // Job 101 starts in state "started", the state the account's workflow moves on "finish".
        List<Job> jobs = parse("[{'id':101,'account':'bd','code':'OS-101','state':'started','service_type':{'id':1},"
                + "'customer':{'id':201,'name':'Padaria'}}]", new TypeToken<List<Job>>() {}.getType());
        // Storing the job locally lets FormRenderActivity load it by JOB_ID 101.
        new JobsRepository(context).onChanged(jobs);
        FormRenderActivity activity = Robolectric.buildActivity(FormRenderActivity.class,
                intent(FormRenderActivity.class, "installation").putExtra("JOB_ID", 101)).setup().get();
        View form = activity.findViewById(R.id.form_place_holder);
        assertEquals("Instalação", activity.getTitle().toString());

        find(form, TextInputLayout.class).get(0).getEditText().setText("SN-42");
        // The first ImageView that is not an ImageButton is the signature field. Clicking it opens
        // SignatureActivity for result.
        find(form, ImageView.class).stream().filter(v -> !(v instanceof ImageButton)).findFirst().get().performClick();
        ShadowActivity.IntentForResult sign = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignatureActivity.class.getName(), sign.intent.getComponent().getClassName());
        assertEquals("signature", sign.intent.getStringExtra("SIGN"));
        assertEquals(101, sign.intent.getIntExtra("JOB_ID", -1));
        assertNotNull(sign.intent.getSerializableExtra("AFTER_FORM_TEMPLATE"));
        HashMap<String, Object> customer = new HashMap<>();
        customer.put("document", "123");
        // The result mimics SignatureActivity's: the image path plus the follow-up form's data.
        shadowOf(activity).receiveResult(sign.intent, Activity.RESULT_OK,
                new Intent().putExtra("NEW_IMAGE_PATH", "/sdcard/Rnone_J101_Tsignature.jpg").putExtra("FORM_DATA", customer));
        button(activity).performClick();

        Event event = events().get(0);
        assertEquals("finish", event.getType());
        assertEquals("SN-42", event.getFormData().get("serial"));
        // Only the file name of NEW_IMAGE_PATH is kept under the field's key.
        assertEquals("Rnone_J101_Tsignature.jpg", event.getFormData().get("signature"));
        // FORM_DATA's entries are merged at the top level of the event's form data, next to
        // "serial" and "signature".
        assertEquals("123", event.getFormData().get("document"));
        // The workflow turned state "started" plus action "finish" into "finished" in the local
        // repository.
        assertEquals("finished", new JobsRepository(context).getById(101).getState());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSignatureReturnsOnlyOnceItsFollowUpFormIsFilled() {
        // The follow-up form has one required text field, "document".
        HashMap<String, Object> after = parse("{'title':'Cliente','fields':[{'type':'text','key':'document','label':'Documento','required':true}]}", HashMap.class);
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, new Intent(context, SignatureActivity.class)
                .putExtra("ACCOUNT", account).putExtra("SIGN", "signature").putExtra("AFTER_FORM_TEMPLATE", after)).setup().get();
        // Saving does not finish the screen yet; it first opens the follow-up form in a dialog.
        activity.findViewById(R.id.save_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextInputLayout document = find(dialog.getWindow().getDecorView(), TextInputLayout.class).get(0);

        // With "document" empty, the positive button only marks the error and the screen stays
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.validation_field_required), String.valueOf(document.getError()));
        assertFalse(activity.isFinishing());
        document.getEditText().setText("123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned path points at the signature image, which has been written to a file.
        assertTrue(new File(result.getStringExtra("NEW_IMAGE_PATH")).exists());
        // The sub-form is reset after its submit; on a device the result was sent before that.
        assertTrue(((Map<?, ?>) result.getSerializableExtra("FORM_DATA")).containsKey("document"));
    }
}

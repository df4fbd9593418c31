/*
 * Renders one workflow form of the current job and turns the template's actions into buttons.
 * onCreate looks up the template, builds the Form bound to a JobDraftBinderWire, then adds the
 * buttons. A click goes through submitAction (validation, optional confirmation) to nextStep,
 * which submits the form, runs an Event carrying the wire's draft through a StateMachine, and then
 * goes home, goes back or stays. The form field stays null when no template is found, which
 * onActivityResult checks.
 */
package br.com.selratro.app.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.EventBuilder;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.formbuilder.Form;
import br.com.ralvilia.formbuilder.FormDynamicBuilder;
import br.com.ralvilia.ui.utils.ConfirmDialog;
import br.com.ralvilia.utils.DateUtils;
import br.com.ralvilia.workflows.JobDraftBinderWire;
import br.com.ralvilia.workflows.StateMachine;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseFragmentJobActivity;
import br.com.selratro.app.custom.CustomFormListeners;
import br.com.selratro.app.custom.CustomFormStylesheet;
import br.com.selratro.app.custom.SignatureFileProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The form of a job's workflow step, named by the FORM_NAME extra and taken from the "forms" list
 * item of the job's service type. Each template action is a button that runs an event of that
 * type, with the form data, through the job's state machine.
 */
public class FormRenderActivity extends AppBaseFragmentJobActivity {

    private Form form;
    private JobDraftBinderWire wire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_render_expenses);

        Map<String, Object> template = getFormTemplate(getIntent().getStringExtra(SimpleFormRenderActivity.FORM_NAME));
        // On no match only the dialog is shown; no form and no buttons are built.
        if (template == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_label)
                    .setMessage(R.string.form_not_located)
                    .show();
            return;
        }

        wire = new JobDraftBinderWire();
        form = new FormDynamicBuilder(this, getUserContext(), wire, template, new CustomFormStylesheet(),
                new CustomFormListeners(), new SignatureFileProvider())
                .build((LinearLayout) findViewById(R.id.form_place_holder));
        setTitle(form.getTitle());

        buildActions(template, (LinearLayout) findViewById(R.id.form_buttons_place_holder));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getFormTemplate(String formName) {
        // Converting through int turns a numeric id such as 12 or 12.0 from the map into "12", the
        // form the list item's code is compared in.
        String serviceTypeId = String.valueOf(((Number) getJob().getServiceType().get("id")).intValue());
        // Walks the account's "forms" list items for the one whose code is the service type id,
        // then that item's forms for the given name; the first match wins.
        for (ListItem item : new ListItemsRepository(this).getItems(getAccount().getName(), "forms"))
            if (serviceTypeId.equals(item.getCode()))
                for (Map<String, Object> template : (List<Map<String, Object>>) item.getData().get("forms"))
                    if (formName.equals(template.get("name")))
                        return template;
        return null;
    }

    /**
     * Buttons in "index" order. An action validates the form and goes back unless "validate" or
     * "back" is false, asks "confirm" first, shows "notice", and goes home when "final".
     */
    @SuppressWarnings("unchecked")
    private void buildActions(Map<String, Object> template, LinearLayout buttons) {
        List<Map<String, Object>> actions = (List<Map<String, Object>>) template.get("actions");
        // Sorts the template's list in place; a missing or non-numeric index counts as 0, so
        // indexes 2, none and 1 give the order none, 1, 2, and equal indexes keep their template
        // order because the sort is stable.
        Collections.sort(actions, (a, b) -> Integer.compare(number(a.get("index")), number(b.get("index"))));
        for (final Map<String, Object> action : actions) {
            Button button = new Button(this);
            button.setText((String) action.get("label"));
            button.setOnClickListener(v -> submitAction(action));
            // Colors are applied only when both are given, so a button never gets one without the
            // other.
            if (action.get("bg_color") != null && action.get("fg_color") != null) {
                button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((String) action.get("bg_color"))));
                button.setTextColor(Color.parseColor((String) action.get("fg_color")));
            }
            buttons.addView(button);
        }
    }

    private void submitAction(final Map<String, Object> action) {
        // Validation is on unless "validate" is present and not Boolean true.
        if (flag(action, "validate", true) && !form.isValid()) {
            Toast.makeText(this, R.string.validation_error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        String confirm = (String) action.get("confirm");
        if (confirm != null)
            new ConfirmDialog(this, confirm).whenPositive(() -> nextStep(action)).show();
        else
            nextStep(action);
    }

    private void nextStep(Map<String, Object> action) {
        // Runs before the event is built, which takes its form data from wire.getDraft(), the wire
        // this form was built with.
        form.submit();

        Event event = new EventBuilder()
                .withJobId(String.valueOf(getJob().getId()))
                .withAccount(getAccount().getName())
                .withOccurredAt(DateUtils.now())
                .withLocation(getLastLocation())
                .withType((String) action.get("name"))
                .withUuid(getUuid())
                .withFormData(wire.getDraft())
                .build();
        new StateMachine(this, getJob(), getWorkflow(), getSync()).runEvent(event);

        String notice = (String) action.get("notice");
        if (notice != null)
            Snackbar.make(getView(), notice, Snackbar.LENGTH_SHORT).show();

        // "final" wins over "back"; with "back" set false and no "final", the screen stays open
        // after the event.
        if (flag(action, "final", false)) {
            getNavigator().home();
        } else if (flag(action, "back", true)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * An absent key gives the default; a present one is on only when it is Boolean true.
     */
    private static boolean flag(Map<String, Object> action, String key, boolean absent) {
        // Only a real Boolean counts: "back" given as the string "true", or as null, turns the
        // flag off.
        return action.containsKey(key) ? Boolean.TRUE.equals(action.get(key)) : absent;
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the form only for a successful result when a form exists; otherwise, or when
        // the form does not claim the request code, the default handling runs.
        if (resultCode != RESULT_OK || form == null || !form.handleRequestCode(requestCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving is confirmed first; only the positive answer runs the default back handling.
        new ConfirmDialog(this, getString(R.string.confirm_form_back))
                .whenPositive(super::onBackPressed)
                .show();
    }
}

/*
 * Renders a form template chosen by the FORM_NAME extra and turns each template action into a
 * button that records the filled form as an event. onCreate looks the template up in the account's
 * stored "forms" list items, builds the form into a placeholder layout over a draft map held by a
 * JobDraftBinderWire, then adds sorted action buttons. A click runs submitAction, which may
 * validate and ask for confirmation before nextStep. nextStep submits the form, stores an Event
 * carrying the draft and this screen's UUID, starts a sync and then goes home, finishes or stays.
 */
package br.com.selratro.app.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.EventBuilder;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.ListItem;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.ralvilia.api.repositories.ListItemsRepository;
import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.formbuilder.Form;
import br.com.ralvilia.formbuilder.FormDynamicBuilder;
import br.com.ralvilia.sync.SyncUtils;
import br.com.ralvilia.ui.utils.ConfirmDialog;
import br.com.ralvilia.workflows.JobDraftBinderWire;
import br.com.selratro.app.R;
import br.com.selratro.app.base.AppBaseFragmentAccountActivity;
import br.com.selratro.app.custom.CustomFormListeners;
import br.com.selratro.app.custom.CustomFormStylesheet;
import br.com.selratro.app.custom.SignatureFileProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SimpleFormRenderActivity extends AppBaseFragmentAccountActivity {

    /**
     * Intent extra key whose value is matched against the "name" of each form in the template's
     * "forms" list.
     */
    public static final String FORM_NAME = "FORM_NAME";

    /**
     * Built in onCreate only when a template is found; submitAction, nextStep and onActivityResult
     * all use it.
     */
    private Form form;
    /**
     * Optional job passed in the "LINKED_JOB" extra; when present its id is copied into the draft
     * on every submit.
     */
    private Job mJob;
    /**
     * Generated once per activity instance and shared by the UserContext and every Event this
     * screen records, so repeated submits carry the same UUID.
     */
    private String formUuid;
    /**
     * Holds the draft map that the form builder binds to and that nextStep reads back.
     */
    private JobDraftBinderWire wire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_render_expenses);

        String formName = getIntent().getStringExtra(FORM_NAME);
        Log.d("Ralvilia", "formName = " + formName);

        // A null result means no matching form, which is handled by the error dialog below instead
        // of building a form.
        Map<String, Object> template = getFormTemplate(formName);

        mJob = (Job) getIntent().getSerializableExtra("LINKED_JOB");

        if (mJob != null) {
            TextView infoTextView = (TextView) findViewById(R.id.text_view_info);
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(getString(R.string.expense_registered_for_job_number) + mJob.getCode());
        }

        if (template != null) {
            Map<String, Object> draft = new HashMap<>();
            wire = new JobDraftBinderWire(draft);

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.form_place_holder);
            LinearLayout linearButtons = (LinearLayout) findViewById(R.id.form_buttons_place_holder);

            formUuid = UUID.randomUUID().toString();
            UserContext context = new UserContext(formUuid, getAccount(), null, null, getApiUser());

            FormDynamicBuilder formBuilder = new FormDynamicBuilder(this, context, wire, template,
                    new CustomFormStylesheet(), new CustomFormListeners(), new SignatureFileProvider());
            form = formBuilder.build(linearLayout);

            setTitle(form.getTitle());

            buildActions(template, linearButtons);

        } else {
            // Without a template no form or buttons are built and form stays null; only this
            // dialog is shown.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_label)
                    .setMessage(R.string.form_not_located)
                    .show();
        }
    }

    /**
     * Takes the first list item with code "reimbursement" from the account's "forms" items, then
     * searches its data for the form named formName; returns null if either step finds nothing.
     */
    private Map<String, Object> getFormTemplate(String formName) {
        ListItemsRepository repository = new ListItemsRepository(this);
        List<ListItem> items = repository.getItems(getAccount().getName(), "forms");

        ListItem item = null;
        for (ListItem i : items)
            if ("reimbursement".equals(i.getCode())) {
                item = i;
                break;
            }

        if (item != null)
            return getFormTemplateByName(item.getData(), formName);
        else
            return null;
    }

    @SuppressWarnings("unchecked")
    private void buildActions(Map<String, Object> template, LinearLayout linearButtons) {
        // Each entry is a raw action map; Action reads name, label, validate, final, back,
        // confirm, notice and colors from it.
        List<Map<String, Object>> list = (List<Map<String, Object>>) template.get("actions");

        // Buttons are added in ascending numeric "index" order, compared as int values, so 2 and
        // 2.0 are equal. Actions without an index come last, in their template order.
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> action1, Map<String, Object> action2) {
                Number index1 = (Number) action1.get("index");
                Number index2 = (Number) action2.get("index");

                if (index1 == null || index2 == null)
                    return index1 == index2 ? 0 : index1 == null ? 1 : -1;

                // intValue truncates, so an index of 1.9 becomes 1 and sorts before 2.
                return Integer.valueOf(index1.intValue()).compareTo(Integer.valueOf(index2.intValue()));
            }
        });

        for (Map<String, Object> a : list) {
            final Action action = new Action(a);
            Button button = new Button(this);
            button.setText(action.getLabel());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction(action);
                }
            });

            // Colors are applied only when both are set and the device runs Lollipop or later,
            // because setBackgroundTintList needs API 21; Color.parseColor takes strings such as
            // "#RRGGBB".
            if (action.getBgColor() != null && action.getFgColor() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(action.getBgColor())));
                button.setTextColor(Color.parseColor(action.getFgColor()));
            }

            linearButtons.addView(button);
        }
    }

    /**
     * Validation runs before any confirmation, so an invalid form shows a toast and never reaches
     * the dialog; with a confirm text, nextStep runs only on the positive answer.
     */
    public void submitAction(final Action action) {
        if (action.mustValidate() && !form.isValid()) {
            Toast.makeText(SimpleFormRenderActivity.this, R.string.validation_error_message, Toast.LENGTH_SHORT).show();
            return;
        }

        final String confirm = action.getConfirm();

        if (confirm != null) {
            new ConfirmDialog(this, confirm)
                    .whenPositive(new ConfirmDialog.ConfirmAction() {
                        @Override
                        public void doThat() {
                            nextStep(action);
                        }
                    })
                    .show();
        } else {
            nextStep(action);
        }
    }

    private void nextStep(Action action) {
        // form.submit() runs before the draft is read back from the wire the form was built with.
        form.submit();

        HashMap<String, Object> draft = wire.getDraft();

        if (mJob != null) {
            // The job link travels inside the form data; the event's own job id is set to null
            // below.
            draft.put("job_id", mJob.getId());
        }

        EventBuilder builder = new EventBuilder()
                .withJobId(null)
                .withAccount(getAccount().getName())
                .withOccurredAt(new Date())
                .withType(action.getName())
                .withUuid(formUuid);

        Event event = builder.withFormData(draft).build();
        new EventsRepository(this).add(event);

        // Requests a sync right after the event is stored locally, using the sync adapter
        // authority and account type read from metadata.
        SyncUtils.syncImmediately(this, getSync(), getMetadata(this, "syncadapter_authority"),
                getMetadata(this, "syncadapter_account_type"), 1);

        String notice = action.getNotice();

        if (notice != null) {
            Snackbar.make(getView(), notice, Snackbar.LENGTH_SHORT).show();
        }

        // final takes precedence over back; since goBack defaults to true, an action that sets
        // neither key finishes with RESULT_OK, and only back false with final unset leaves this
        // screen open for another submit.
        if (action.isFinal()) {
            getNavigator().home();
        } else if (action.goBack()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are offered to the form; when the form handles the request code
        // the result goes no further.
        if (resultCode == RESULT_OK) {
            if (!form.handleRequestCode(requestCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen needs a positive confirmation; otherwise the filled form stays as it
        // is.
        new ConfirmDialog(SimpleFormRenderActivity.this, getString(R.string.confirm_form_back))
                .whenPositive(new ConfirmDialog.ConfirmAction() {
                    @Override
                    public void doThat() {
                        SimpleFormRenderActivity.super.onBackPressed();
                    }
                })
                .show();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getFormTemplateByName(Map<String, Object> data, String formName) {
        // Returns the first form whose "name" equals formName, or null when none matches.
        List<Map<String, Object>> forms = (List<Map<String, Object>>) data.get("forms");

        for (Map<String, Object> form : forms)
            if (formName.equals(form.get("name")))
                return form;

        return null;
    }

    /**
     * Read-only view over one action map from the template's "actions" list.
     */
    class Action {

        private final Map<String, Object> data;

        public Action(Map<String, Object> data) {
            this.data = data;
        }

        public String getName() {
            return (String) data.get("name");
        }

        public String getLabel() {
            return (String) data.get("label");
        }

        public boolean mustValidate() {
            // True when "validate" is missing or holds Boolean true; false, or a non-Boolean value
            // such as the string "true", turns validation off.
            return !data.containsKey("validate") ||
                    (data.containsKey("validate") && Boolean.TRUE.equals(data.get("validate")));
        }

        public boolean isFinal() {
            // True only for a Boolean true under "final"; a missing key means not final.
            return data.containsKey("final") && Boolean.TRUE.equals(data.get("final"));
        }

        public String getConfirm() {
            return (String) data.get("confirm");
        }

        public String getNotice() {
            return (String) data.get("notice");
        }

        public boolean goBack() {
            // Same rule as mustValidate for the "back" key, so a missing key means go back.
            return !data.containsKey("back") ||
                    (data.containsKey("back") && Boolean.TRUE.equals(data.get("back")));
        }

        public String getBgColor() {
            return (String) data.get("bg_color");
        }

        public String getFgColor() {
            return (String) data.get("fg_color");
        }
    }

}

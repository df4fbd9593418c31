/*
 * Assembles a modal sub-form: a FormDialog whose view hosts a nested Form bound to the given
 * BinderWire, with fields rendered by the master dynamic builder. Every time the dialog shows,
 * earlier errors and focus are cleared. On confirm the form is submitted and, only if valid, the
 * caller's listener runs, the form is reset, the keyboard is handled and the dialog closes; an
 * invalid form keeps the dialog open. The returned SubForm holds the form and dialog for later
 * show and rebind calls.
 */
package br.com.ralvilia.formbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralvilia.base.R;
import br.com.ralvilia.binder.Binder;
import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.ui.utils.FormDialog;

import java.util.List;
import java.util.Map;

public class SubFormBuilder {

    private final FormDynamicBuilder masterBuilder;
    private final Context appContext;
    /**
     * True by default; when false the dialog gets only the OK button.
     */
    private boolean showCancelButton = true;

    public SubFormBuilder(Context appContext, FormDynamicBuilder formBuilder) {
        this.appContext = appContext;
        this.masterBuilder = formBuilder;
    }

    public SubFormBuilder setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
        return this;
    }

    @NonNull
    public SubForm build(String dialogTitle, List<Map<String, Object>> contentItems, BinderWire wire,
                         final SubForm.SubFormListener listener) {
        // appContext is cast to Activity here and on confirm, so it must be an Activity or the
        // cast throws ClassCastException.
        FormDialog formDialog = new FormDialog((Activity)appContext, dialogTitle);
        // The Binder wraps the dialog's own view, so the nested form's fields read and write
        // through the caller's wire.
        FormBuilder formBuilder = new FormBuilder(appContext, new Binder(formDialog.getView(), wire));
        final Form nestedForm = formBuilder.build();

        formDialog.setForm(nestedForm);
        formDialog.setPositiveText(appContext.getString(R.string.ok_label));

        if (showCancelButton) {
            formDialog.setNegativeText(appContext.getString(R.string.cancel_label));
        }

        // Runs on each showing, so a reopened dialog does not carry the previous attempt's errors
        // or focus.
        formDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                nestedForm.clearErrors();
                nestedForm.clearFocus();
            }
        });

        formDialog.setOnConfirmListener(new FormDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Form form, DialogInterface dialog) {
                // Submit runs before the validity check, and the check result alone decides
                // whether the dialog closes.
                form.submit();

                if (form.isValid()) {

                    listener.onSubmit();

                    // Reset happens after the listener, so the listener still sees the submitted
                    // values.
                    nestedForm.reset();
                    // Hides the keyboard from whichever view has focus; with no focused view that
                    // step is skipped.
                    View v = ((Activity)appContext).getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    InputMethodManager imm = (InputMethodManager)appContext. getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    dialog.dismiss();
                }
            }
        });

        // Called before any field is rendered into the dialog view.
        formDialog.prepareView();

        for (Map<String, Object> subFormField : contentItems) {
            // Each map describes one field; it is rendered into the dialog view and registered
            // with the nested form's builder.
            masterBuilder.renderField(formDialog.getView(), formBuilder, subFormField, null);
        }

        SubForm subForm = new SubForm();
        subForm.form = nestedForm;
        subForm.formDialog = formDialog;

        return subForm;
    }
}

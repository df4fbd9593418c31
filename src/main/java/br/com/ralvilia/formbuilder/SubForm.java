/*
 * Pairs a built nested form with its dialog: show forwards to the dialog, rebind to the form.
 */
package br.com.ralvilia.formbuilder;

import br.com.ralvilia.ui.utils.FormDialog;

public class SubForm {

    Form form;
    FormDialog formDialog;

    public void show() {
        formDialog.show();
    }

    public void rebind() {
        form.rebind();
    }

    public interface SubFormListener {
        void onSubmit();
    }


}

package br.com.ralvilia.formbuilder;

import android.content.Context;

import br.com.ralvilia.app.UserContext;

import java.util.Map;

/**
 * App callbacks of a dynamic form.
 */
public interface FormListeners {

    /**
     * A signature field was tapped. context is the form's Activity; the result must come back to it
     * with requestId. data is the field's template.
     */
    void onSignatureClick(Context context, UserContext userContext, String customerDataKey, int requestId,
                          Map<String, Object> data);
}

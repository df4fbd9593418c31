/*
 * Opens the signature screen when a form's signature field is clicked. It passes the account, the
 * job and route ids when present, the data key and an optional follow-up form template as extras.
 * The result comes back to the calling activity under requestId.
 */
package br.com.selratro.app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralvilia.app.UserContext;
import br.com.ralvilia.formbuilder.FormListeners;
import br.com.selratro.app.activities.SignatureActivity;

import java.io.Serializable;
import java.util.Map;

public class CustomFormListeners implements FormListeners {

    @Override
    public void onSignatureClick(Context context, UserContext userContext, String customerDataKey, int requestId, Map<String, Object> data) {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra("ACCOUNT", userContext.getAccount());
        // The job and route extras are set only when present, so the signature screen has to
        // handle them being absent.
        if (userContext.getJob() != null) {
            intent.putExtra("JOB_ID", userContext.getJob().getId());
        }
        if (userContext.getRoute() != null) {
            intent.putExtra("ROUTE_ID", userContext.getRoute().getId());
        }
        intent.putExtra("SIGN", customerDataKey);
        Log.d("Ralvilia", "onSignatureClick: " + data);
        if (data.containsKey("after_subform")) {
            // The value is cast to Serializable; a value of any other type throws
            // ClassCastException here.
            intent.putExtra("AFTER_FORM_TEMPLATE", (Serializable) data.get("after_subform"));
        }
        // The cast needs an Activity context; any other Context throws ClassCastException.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestId);
    }
}

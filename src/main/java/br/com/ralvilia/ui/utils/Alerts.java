/*
 * Maps a failure from the API layer to an alert crouton shown on the given activity. Each known
 * exception type selects its own string resource. Anything else falls through to the unknown-error
 * message, including null, because instanceof is false for null.
 */
package br.com.ralvilia.ui.utils;

import android.app.Activity;

import br.com.ralvilia.api.exceptions.BadRequestException;
import br.com.ralvilia.api.exceptions.ConnectionTimeoutException;
import br.com.ralvilia.api.exceptions.NoConnectionException;
import br.com.ralvilia.api.exceptions.ServerSideException;
import br.com.ralvilia.api.exceptions.UnauthorizedException;
import br.com.ralvilia.base.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class Alerts {
    /**
     * The first matching instanceof wins, so if one of these exception types extends another, the
     * order of the checks decides which message appears.
     */
    public static void displayAlertError(Activity activity, Throwable exception) {
        if (exception instanceof NoConnectionException)
            Crouton.makeText(activity, R.string.crouton_no_connection, Style.ALERT).show();

        else if (exception instanceof ConnectionTimeoutException)
            Crouton.makeText(activity, R.string.crouton_timeout, Style.ALERT).show();

        else if (exception instanceof ServerSideException)
            Crouton.makeText(activity, R.string.crouton_server_side_error, Style.ALERT).show();

        else if (exception instanceof UnauthorizedException)
            Crouton.makeText(activity, R.string.crouton_not_authorized, Style.ALERT).show();

        else if (exception instanceof BadRequestException)
            Crouton.makeText(activity, R.string.crouton_invalid_request, Style.ALERT).show();

        else
            Crouton.makeText(activity, R.string.crouton_unknown_error, Style.ALERT).show();
    }
}

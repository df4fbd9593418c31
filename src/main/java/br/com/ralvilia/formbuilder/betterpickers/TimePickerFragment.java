/*
 * Shows the platform time picker as a dialog fragment and relays the chosen time to an optional
 * listener. The picker opens on the current hour and minute, in 12- or 24-hour mode per the device
 * setting. With no listener set, the chosen time is dropped.
 */
package br.com.ralvilia.formbuilder.betterpickers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    private TimePickerDialog.OnTimeSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, the range TimePickerDialog takes whatever display mode is
        // used.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Nothing happens without a listener, so it must be set before the user confirms.
        if (listener != null) {
            listener.onTimeSet(view, hourOfDay, minute);
        }
    }
}

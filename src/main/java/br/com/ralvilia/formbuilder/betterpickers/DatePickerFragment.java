/*
 * Shows the platform date picker as a dialog fragment and writes the chosen date into an
 * EditTextBuilder. The picker opens on currentDate when set, else today. On confirm the date is
 * normalized to local midnight, stored as the builder's encoded value and shown as a locale short
 * date. setEditTextBuilder must be called before a date can be set.
 */
package br.com.ralvilia.formbuilder.betterpickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import br.com.ralvilia.formbuilder.EditTextBuilder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

    private EditTextBuilder editTextBuilder;
    private Date currentDate;
    private DatePickerDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        if (currentDate != null) {
            c.setTime(currentDate);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based (0 is January), which is also what DatePickerDialog
        // expects, so no adjustment is needed.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        return dialog;
    }

    public void setEditTextBuilder(EditTextBuilder editTextBuilder) {
        this.editTextBuilder = editTextBuilder;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from the current instant, so each time field is zeroed to leave local midnight of
        // the chosen day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Short date style in the default locale, such as a numeric day, month and year.
        String out = DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime());
        // The Date object is stored before the display text is set.
        editTextBuilder.setEncodedValue(calendar.getTime());
        editTextBuilder.setText(out);
    }
}

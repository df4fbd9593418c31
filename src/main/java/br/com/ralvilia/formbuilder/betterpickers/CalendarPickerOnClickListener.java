/*
 * Opens a calendar-style date picker dialog from a click. It starts weeks on Sunday, uses fixed
 * English button labels and a dark theme, and tags the fragment with the reference number as text.
 */
package br.com.ralvilia.formbuilder.betterpickers;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.Calendar;

@Deprecated
public class CalendarPickerOnClickListener implements android.view.View.OnClickListener {
    private final int reference;
    private final FragmentActivity fragmentActivity;

    public CalendarPickerOnClickListener(int reference, FragmentActivity fragmentActivity) {
        this.reference = reference;
        this.fragmentActivity = fragmentActivity;

    }

    @Override
    public void onClick(View v) {
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setDoneText("OK")
                .setCancelText("Cancel")
                .setThemeDark();
        // The fragment tag is the reference number as a string, so it can be looked up later
        // through the fragment manager.
        cdp.show(fragmentActivity.getSupportFragmentManager(), String.valueOf(reference));
    }
}

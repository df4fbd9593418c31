/*
 * Opens the better-pickers time picker on click, tagged with reference and styled with the shared
 * picker dialog style. The result goes to whatever handler receives that reference.
 */
package br.com.ralvilia.formbuilder.betterpickers;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import br.com.ralvilia.base.R;

import com.codetroopers.betterpickers.timepicker.TimePickerBuilder;

@Deprecated
public class TimePickerOnClickListener implements android.view.View.OnClickListener {
    private final int reference;
    private final FragmentActivity fragmentActivity;

    public TimePickerOnClickListener(int reference, FragmentActivity fragmentActivity) {
        this.reference = reference;
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void onClick(View v) {
        TimePickerBuilder dpb = new TimePickerBuilder()
                .setReference(reference)
                .setFragmentManager(fragmentActivity
                        .getSupportFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment);
        dpb.show();
    }
}

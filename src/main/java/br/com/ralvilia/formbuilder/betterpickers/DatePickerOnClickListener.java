/*
 * Opens the better-pickers date picker on click, tagged with reference and styled with the shared
 * picker dialog style. The result goes to whatever handler receives that reference.
 */
package br.com.ralvilia.formbuilder.betterpickers;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import br.com.ralvilia.base.R;

import com.codetroopers.betterpickers.datepicker.DatePickerBuilder;

@Deprecated
public class DatePickerOnClickListener implements android.view.View.OnClickListener {
    private final int reference;
    private final FragmentActivity fragmentActivity;

    public DatePickerOnClickListener(int reference, FragmentActivity fragmentActivity) {
        this.reference = reference;
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void onClick(View v) {
        DatePickerBuilder dpb = new DatePickerBuilder()
                .setReference(reference)
                .setFragmentManager(fragmentActivity
                        .getSupportFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment);
        dpb.show();
    }
}

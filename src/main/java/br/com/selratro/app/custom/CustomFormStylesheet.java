/*
 * Gives the form builder this app's layout parameters and resource ids for each kind of form
 * component. Every method except getRadioLayoutParams returns the same value on each call.
 */
package br.com.selratro.app.custom;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.ralvilia.formbuilder.FormStylesheet;
import br.com.selratro.app.R;

public class CustomFormStylesheet implements FormStylesheet{

    /**
     * One shared instance, full width and content height, returned by every getDefaultLayoutParams
     * call. A caller that changes it changes it for all forms.
     */
    static final LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    @Override
    public LinearLayout.LayoutParams getDefaultLayoutParams() {
        return defaultLayoutParams;
    }

    @Override
    public LinearLayout.LayoutParams getRadioLayoutParams() {
        // A new instance on each call, so the 15-pixel bottom margin set next is not shared
        // between views.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 15);
        return layoutParams;
    }

    @Override
    public int getBlankSignatureResourceId() {
        return R.drawable.blank_signature;
    }

    @Override
    public int getEditTextLayoutId(){
        return R.layout.component_edit_text;
    }

    @Override
    public int getFirstSectionTitleLayoutId() {
        return R.layout.component_form_first_section;
    }

    @Override
    public int getImageViewResourceId() {
        return R.layout.component_image_view;
    }

    @Override
    public int getPicturesLayoutId() {
        return R.layout.component_take_pictures;
    }

    @Override
    public int getSectionTitleLayoutId() {
        return R.layout.component_form_section;
    }

    @Override
    public int getSimpleLabelLayoutId() {
        return R.layout.component_form_sublabel2;
    }

    @Override
    public int getSimpleSpinnerLayoutId() {
        return R.layout.component_simple_spinner_item;
    }
}

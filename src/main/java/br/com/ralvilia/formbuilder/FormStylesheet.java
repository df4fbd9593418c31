package br.com.ralvilia.formbuilder;

import android.widget.LinearLayout;

/**
 * Layouts and layout params a dynamic form is drawn with.
 */
public interface FormStylesheet {

    LinearLayout.LayoutParams getDefaultLayoutParams();

    LinearLayout.LayoutParams getRadioLayoutParams();

    int getBlankSignatureResourceId();

    /** Root must be a TextInputEditText. */
    int getEditTextLayoutId();

    int getFirstSectionTitleLayoutId();

    /** A layout whose root is an ImageView. */
    int getImageViewResourceId();

    int getPicturesLayoutId();

    int getSectionTitleLayoutId();

    int getSimpleLabelLayoutId();

    int getSimpleSpinnerLayoutId();
}

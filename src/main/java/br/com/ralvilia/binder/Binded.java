/*
 * Base type for a view bound to a property: validation, initial value, label.
 */
package br.com.ralvilia.binder;

import android.view.View;

public abstract class Binded {

    public abstract boolean isValid();

    public abstract void setInitialValue(String value);

    public abstract void setLabelView(View labelView);
}

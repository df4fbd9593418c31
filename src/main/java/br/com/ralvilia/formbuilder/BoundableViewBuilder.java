/*
 * Base for builders that bind a built view of type T to a property on a BinderWire. bindTo stores
 * the property name and the initial-bind direction in private fields, then calls the subclass bind
 * hook.
 */
package br.com.ralvilia.formbuilder;

import br.com.ralvilia.binder.BinderWire;

public abstract class BoundableViewBuilder<T> {

    private final BinderWire wire;
    private String boundProperty;
    private FormBuilder.InitialBind initialBind;

    public BoundableViewBuilder(BinderWire wire) {
        this.wire = wire;
    }

    public BoundableViewBuilder<T> bindTo(String boundProperty, FormBuilder.InitialBind initialBind) {
        this.boundProperty = boundProperty;
        this.initialBind = initialBind;
        bind();
        return this;
    }

    protected abstract void bind();

    protected abstract T build();

}

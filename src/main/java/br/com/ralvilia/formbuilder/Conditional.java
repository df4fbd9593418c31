/*
 * Callback told when a value it depends on changes.
 */
package br.com.ralvilia.formbuilder;

public interface Conditional {
    void onDependentValueChanged(Object object);
}

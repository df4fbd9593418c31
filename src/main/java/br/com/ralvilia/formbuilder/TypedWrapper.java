package br.com.ralvilia.formbuilder;

/**
 * Mutable holder for one value of type T, used through its field.
 */
class TypedWrapper<T> {
    T object;
}

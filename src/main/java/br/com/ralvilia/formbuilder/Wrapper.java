package br.com.ralvilia.formbuilder;

/**
 * Mutable holder for one untyped object, used through its field directly.
 */
class Wrapper {
    Object object;
}

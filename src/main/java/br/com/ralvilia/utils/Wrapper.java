package br.com.ralvilia.utils;

/**
 * Mutable holder, so a value set inside an anonymous class can be read outside it.
 */
public class Wrapper<T> {
    public T value;
}

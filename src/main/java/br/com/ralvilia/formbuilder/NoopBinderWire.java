/*
 * Implements each BinderWire method with a constant result and keeps no state, so what a builder
 * writes through it never reads back.
 */
package br.com.ralvilia.formbuilder;

import br.com.ralvilia.binder.BinderWire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A wire for builders used without a model: writes are dropped and reads find nothing.
 */
public class NoopBinderWire implements BinderWire {

    @Override
    public void change(String property, String value) {
    }

    @Override
    public void change(String property, Boolean value) {
    }

    @Override
    public void change(String property, List<ObjectContainer> objects) {
    }

    @Override
    public String valueOfAsString(String property) {
        return null;
    }

    @Override
    public Boolean valueOfAsBoolean(String property) {
        // Unlike valueOfAsString, a Boolean read gives FALSE, not null, so unboxing it cannot
        // throw.
        return Boolean.FALSE;
    }

    @Override
    public void updateFrom(Map<String, Object> values) {
    }

    @Override
    public List<Object> valueOfAsObjects(String property) {
        // Each call returns a new empty list.
        return new ArrayList<>();
    }
}

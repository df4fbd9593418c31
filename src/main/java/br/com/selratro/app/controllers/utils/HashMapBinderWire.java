/*
 * Adapts a plain map to the binder's wire interface so that bound form inputs write their values
 * into it by key. The map given to the constructor is the same one getData returns, so callers see
 * every change directly.
 */
package br.com.selratro.app.controllers.utils;

import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.formbuilder.ObjectContainer;

import java.util.List;
import java.util.Map;

public class HashMapBinderWire implements BinderWire {
    private final Map<String, Object> data;

    public HashMapBinderWire(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public void change(String key, String value) {
        data.put(key, value);
    }

    @Override
    public void change(String key, Boolean value) {
        // Booleans are stored as the text "true" or "false". A null value throws here.
        data.put(key, value.toString());
    }

    @Override
    public void change(String key, List<ObjectContainer> value) {
        data.put(key, value);
    }

    @Override
    public String valueOfAsString(String key) {
        return null;
    }

    @Override
    public Boolean valueOfAsBoolean(String key) {
        return null;
    }

    @Override
    public List<Object> valueOfAsObjects(String key) {
        return null;
    }

    @Override
    public void updateFrom(Map<String, Object> formData) {
        // Merges the given entries, overwriting any existing values for the same keys.
        this.data.putAll(formData);
    }

    public Map<String, Object>  getData() {
        return data;
    }
}

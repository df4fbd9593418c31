package br.com.ralvilia.binder;

import br.com.ralvilia.formbuilder.ObjectContainer;

import java.util.List;
import java.util.Map;

/**
 * Wire class keeps values from user interface to
 * the model target.
 */
public interface BinderWire {
    /**
     * Receives new text value to a given property
     */
    void change(String property, String value);

    /**
     * Used by check boxes for their checked state.
     */
    void change(String property, Boolean value);

    void change(String property, List<ObjectContainer> objects);

    /**
     * Read back by builders bound object to view, to set the widget's starting state.
     */
    String valueOfAsString(String property);

    Boolean valueOfAsBoolean(String property);

    void updateFrom(Map<String, Object> values);

    List<Object> valueOfAsObjects(String property);
}

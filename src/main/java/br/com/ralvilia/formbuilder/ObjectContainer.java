package br.com.ralvilia.formbuilder;

import java.io.Serializable;
import java.util.Map;

/**
 * One entry of a list-valued property: value is the key (a picture's file name) and data holds its
 * attributes.
 */
public class ObjectContainer implements Serializable {
    public String value;
    public Map<String, Object> data;

    @Override
    public String toString() {
        return value + "=" + data;
    }
}

/*
 * Holds a job form draft as a property map that a binder writes through the change overloads and
 * reads back through the valueOf methods. Every successful change or updateFrom call notifies the
 * one optional listener with this wire. String and Boolean values are stored as text, and object
 * lists are stored as given. The map constructor copies the supplied entries into a fresh HashMap.
 */
package br.com.ralvilia.workflows;

import android.util.Log;

import br.com.ralvilia.binder.BinderWire;
import br.com.ralvilia.formbuilder.ObjectContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobDraftBinderWire implements BinderWire {

    private final HashMap<String, Object> draft;
    private OnAnyChangeListener listener;

    public JobDraftBinderWire() {
        draft = new HashMap<>();
        listener = null;
    }

    public JobDraftBinderWire(Map<String, Object> draft) {
        this();
        if (draft != null) {
            this.draft.putAll(draft);
            Log.d("Ralvilia", "Draft loaded = " + this.draft);
        }
    }

    @Override
    public void change(String property, String value) {
        // A null property or the literal text "null" is ignored, and the listener is not notified.
        if (property == null) {
            return;
        } else if ("null".equals(property)) {
            return;
        }
        // A null value removes the key instead of storing null, so valueOfAsString then returns
        // null.
        if (value == null) {
            draft.remove(property);
        } else {
            draft.put(property, value);
        }
        if (listener != null) {
            listener.changed(this);
        }
    }

    @Override
    public void change(String property, Boolean value) {
        if (property == null) {
            return;
        } else if ("null".equals(property)) {
            return;
        }
        if (value == null) {
            draft.remove(property);
        } else {
            // Booleans are kept as "true" or "false" text, which is what valueOfAsBoolean casts
            // back to String.
            draft.put(property, value.toString());
        }

        if (listener != null) {
            listener.changed(this);
        }
    }

    @Override
    public void change(String property, List<ObjectContainer> objects) {
        if (property == null) {
            return;
        }
        // Unlike the scalar overloads, the literal "null" property and a null list are both
        // stored.
        draft.put(property, objects);
        if (listener != null)
            listener.changed(this);
    }

    @SuppressWarnings("unused")
    @Override
    public String valueOfAsString(String property) {
        Object value = draft.get(property);
        if (value != null)
            return String.valueOf(value);
        else
            return null;
    }

    @SuppressWarnings("unused")
    @Override
    public Boolean valueOfAsBoolean(String property) {
        String value = (String) draft.get(property);
        // Boolean.valueOf yields false for a missing key or any text other than "true", ignoring
        // case.
        return Boolean.valueOf(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Object> valueOfAsObjects(String property) {
        List<Object> v = (List<Object>) draft.get(property);
        // A missing property gives a new empty list that is not put in the draft, so adding to it
        // changes nothing.
        if (v == null) {
            return new ArrayList<Object>();
        } else {
            return v;
        }
    }

    @Override
    public void updateFrom(Map<String, Object> objects) {
        // Existing keys are overwritten, and the whole batch triggers a single listener call.
        draft.putAll(objects);
        if (listener != null)
            listener.changed(this);
    }

    /**
     * Returns the live map, so edits made through it skip the listener.
     */
    public HashMap<String, Object> getDraft() {
        return draft;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public String toString() {
        return this.getDraft().toString();
    }

    public void setOnAnyChangeListener(OnAnyChangeListener listener) {
        this.listener = listener;
    }

    public interface OnAnyChangeListener {
        void changed(JobDraftBinderWire draft);
    }
}

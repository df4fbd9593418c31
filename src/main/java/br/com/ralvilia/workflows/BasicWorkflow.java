/*
 * Looks up the next state in a two-level map, where the outer key is the current state and the
 * inner map goes from event type to target state. When the state has no entry, tolerant mode
 * reports the error to WatchDog and keeps the state, and strict mode throws.
 */
package br.com.ralvilia.workflows;

import android.util.Log;

import br.com.ralvilia.ui.utils.WatchDog;

import java.util.Map;

/**
 * Workflow move state according to map specified
 */
public class BasicWorkflow implements Workflow {

    private final Map<String, Object> transitions;

    public BasicWorkflow(Map<String, Object> transitions) {
        this.transitions = transitions;
    }

    @Override
    public String nextState(String state, String eventType) {
        return nextState(state, eventType, false);
    }

    @Override
    public String nextState(String state, String eventType, boolean tolerant) {
        // Each value in the transitions map has to be a Map, or this cast fails.
        Map t = (Map) transitions.get(state);
        Log.d("Ralvilia", "BasicWorkflow: state=" + t);

        // A known state with an unknown event type returns null rather than raising the not-found
        // error.
        if (t != null)
            return (String) t.get(eventType);
        else {
            RuntimeException e = new RuntimeException(
                    "Transition not found for `" + eventType +
                            "` at state `" + state + "`");
            if (tolerant) {
                WatchDog.seeIt(e);
                return state;
            } else
                throw e;
        }
    }
}

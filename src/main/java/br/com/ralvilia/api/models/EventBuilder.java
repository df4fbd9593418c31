package br.com.ralvilia.api.models;

/**
 * build() stamps the clocks and returns the same Event on every call, not a copy.
 */
public class EventBuilder extends EventBuilderBase<EventBuilder> {

    public EventBuilder() {
        super(new Event());
    }

    public Event build() {
        return getInstance();
    }
}

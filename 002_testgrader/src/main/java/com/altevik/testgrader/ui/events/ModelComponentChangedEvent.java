/*
 * Generic AppEvent recording a change to one model component as an id string plus old and new
 * values of type T. Subclasses such as SetChangedEvent fix T and choose the id in each
 * constructor.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.core.events.AppEvent;

public class ModelComponentChangedEvent<T> implements AppEvent {

    /**
     * Tells apart the kinds of change that share one event class.
     */
    private final String eventId;
    private final T oldValue, newValue;

    /**
     * Values are kept as passed, without null checks, so getOldValue and getNewValue may return
     * null.
     */
    public ModelComponentChangedEvent(final String id, final T oldValue,
                                      final T newValue) {
        this.eventId = id;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public final String getEventId() {
        return eventId;
    }

    /**
     * @return the oldValue
     */
    public final T getOldValue() {
        return oldValue;
    }

    /**
     * @return the newValue
     */
    public final T getNewValue() {
        return newValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Unlike the getters, toString is not final, so subclasses may override it. Null fields
        // print as null.
        final StringBuilder builder = new StringBuilder();
        builder.append("ModelComponentChanged [_eventIdStr=");
        builder.append(eventId);
        builder.append(", _oldValue=");
        builder.append(oldValue);
        builder.append(", _newValue=");
        builder.append(newValue);
        builder.append("]");
        return builder.toString();
    }

}

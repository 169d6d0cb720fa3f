package com.altevik.testgrader.core.events;

/**
 * Marks an event posted on the event bus for a change of the model.
 */
public interface AppEvent {
}

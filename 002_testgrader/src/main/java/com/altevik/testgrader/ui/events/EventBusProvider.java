/*
 * Shares one static Guava EventBus; every getEventBus call returns that same instance.
 */
package com.altevik.testgrader.ui.events;

import com.google.common.eventbus.EventBus;

public final class EventBusProvider {

    private static EventBus  eventBus = new EventBus();

    public static EventBus  getEventBus() {
        return eventBus;
    }
}

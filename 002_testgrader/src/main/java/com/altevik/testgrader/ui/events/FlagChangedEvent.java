/*
 * Event built from a boolean. It declares no fields or accessors.
 */
package com.altevik.testgrader.ui.events;

public final class FlagChangedEvent {

    public FlagChangedEvent(boolean flag) {
    }

}

package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.core.events.AppEvent;
import com.altevik.testgrader.model.StudentList;

public final class SheetPairChangedEvent implements AppEvent {

    /**
     * Both arguments are discarded, and the event holds no state.
     */
    public SheetPairChangedEvent(StudentList oldValue, StudentList newValue) {
    }

}

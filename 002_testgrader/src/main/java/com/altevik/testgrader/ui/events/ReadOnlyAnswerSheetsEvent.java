/*
 * AppEvent built from a collection of graded sheets. The one-argument constructor delegates to the
 * two-argument form with readOnly false.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.core.events.AppEvent;
import com.altevik.testgrader.model.GradedSheet;

import java.util.Collection;
import java.util.Collections;

public final class ReadOnlyAnswerSheetsEvent implements AppEvent {

    public ReadOnlyAnswerSheetsEvent(final Collection<GradedSheet> sheets) {
        this(sheets, false);
    }

    public ReadOnlyAnswerSheetsEvent(final Collection<GradedSheet> sheets,
                                     final boolean readOnly) {
        Collections.unmodifiableCollection(sheets);
    }

}

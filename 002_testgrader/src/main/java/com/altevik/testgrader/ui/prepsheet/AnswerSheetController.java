/*
 * Base class for the answer-sheet form controllers. Each subclass refreshes its widget from the
 * model and writes edits back in focusLost. Registration in the constructor makes every instance
 * refresh when a model loads or the answer sheet definition changes. A FlagChangedEvent commits
 * the widget's pending edit.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FlagChangedEvent;
import com.altevik.testgrader.ui.events.ModelPairEvent;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

public abstract class AnswerSheetController implements FocusListener {
    public AnswerSheetController() {
        EventBusProvider.getEventBus().register(this);
    }
    
    @Override
    public void focusGained(FocusEvent arg0) {
    }

    public abstract void refresh();

    @Subscribe
    public void listenToModelLoaded(final ModelPairEvent modelLoadedEvent) {
        this.refresh();
    }

    @Subscribe
    public void listenToCommitChangesRequested(final FlagChangedEvent modifiedEvent) {
        // focusLost is called with null, so no subclass may rely on the event argument.
        this.focusLost(null);
    }

    @Subscribe
    public void listenToAnswerSheetDefinitionChanged(final AnswerSheetDefinitionChangedEvent changedEvent) {
        this.refresh();
    }
}

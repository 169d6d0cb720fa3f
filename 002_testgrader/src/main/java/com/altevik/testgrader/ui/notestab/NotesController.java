/*
 * Keeps the notes text widget and the model's notes in step: on focus loss or a commit request,
 * the trimmed widget text is written to the model and announced on the shared Guava event bus, and
 * on a model load the widget is refilled from the model. The constructor registers the instance
 * both as a focus listener on the widget and as an event bus subscriber, so constructing it is all
 * the wiring needed.
 */
package com.altevik.testgrader.ui.notestab;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FlagChangedEvent;
import com.altevik.testgrader.ui.events.ModelComponentChangedEvent;
import com.altevik.testgrader.ui.events.ModelPairEvent;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

public class NotesController extends FocusAdapter {
    private final Text notesText;
    
    public NotesController(Text notesText) {
        this.notesText = notesText;
        this.notesText.addFocusListener(this);
        EventBusProvider.getEventBus().register(this);
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        String newNotes = this.notesText.getText().trim();
        String oldNotes = ModelController.getModel().getNotes();
        // The model is updated and a "NotesChanged" event posted only when
        // TextUtils.equalsIgnoreCarriageReturn reports a difference.
        if (!TextUtils.equalsIgnoreCarriageReturn(newNotes, oldNotes)) {
            ModelController.getModel().setNotes(newNotes);
            ModelComponentChangedEvent<String> modelComponentChangedEvent = new ModelComponentChangedEvent<>("NotesChanged", oldNotes,
                    newNotes);
            EventBusProvider.getEventBus().post((modelComponentChangedEvent));
        }
    }
    
    @Subscribe
    public void listenToModelLoaded(ModelPairEvent modelLoadedEvent) {
        this.notesText.setText(ModelController.getModel().getNotes());
    }

    @Subscribe
    public void listenToCommitChangesRequested(final FlagChangedEvent modifiedEvent) {
        // focusLost never reads its event, so passing null commits any edit still sitting in the
        // field.
        this.focusLost(null);
    }

}

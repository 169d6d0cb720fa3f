/*
 * Binds the student id prompt field to the idPrompt of the model's answer sheet definition. On
 * focus loss or a commit request, the trimmed field text is compared with the stored prompt by
 * TextUtils.equalsIgnoreCarriageReturn. A difference replaces the prompt and posts an "idPrompt"
 * change event.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

public final class StudentIdPromptController extends TextController {
    public StudentIdPromptController(final Text idPromptText) {
        super(idPromptText);
    }

    @Override
    public final void focusLost(final FocusEvent focusEvent) {
        String newPrompt = this.text.getText().trim();
        // Unlike the footer, the stored prompt is not trimmed, so the event carries the old value
        // exactly as stored.
        String oldPrompt = ModelController.getModel().getAnswerSheetDefinition().getIdPrompt();
        if (!TextUtils.equalsIgnoreCarriageReturn(newPrompt, oldPrompt)) {
            ModelController.getModel().getAnswerSheetDefinition().setIdPrompt(newPrompt);
            AnswerSheetDefinitionChangedEvent answerSheetDefinitionChangedEvent = new AnswerSheetDefinitionChangedEvent("idPrompt", oldPrompt,
                    newPrompt);
            // The event bus delivers this to every AnswerSheetController's
            // listenToAnswerSheetDefinitionChanged, so fields refresh from the model unless a
            // subclass override filters the event, as the footer does.
            EventBusProvider.getEventBus().post(answerSheetDefinitionChangedEvent);
        }
    }

    @Override
    public final String getText() {
        return ModelController.getModel().getAnswerSheetDefinition().getIdPrompt();
    }
}

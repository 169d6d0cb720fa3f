/*
 * Binds a spinner to the number of questions, 1 through 100, and changes the value in two stages.
 * First an AnswerSheetDefinitionChangingEvent is posted. Only if that event does not report
 * isChanging() is the new count written to the shared model and an
 * AnswerSheetDefinitionChangedEvent posted.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangingEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Spinner;

public final class NumberOfQuestionsField extends SpinnerController {

    public NumberOfQuestionsField(Spinner spinner) {
        super(spinner);
    }

    @Override
    public final void init() {
        this.spinner.setMinimum(1);
        this.spinner.setMaximum(100);
        this.spinner.setIncrement(1);
        this.spinner.setPageIncrement(5);
        super.init();
    }

    @Override
    public final void focusLost(FocusEvent e) {
        int selection = spinner.getSelection();

        int oldNumberOfQuestions =
                ModelController.getModel().getAnswerSheetDefinition().getNumberOfQuestions();

        if (selection != oldNumberOfQuestions) {
            // Built and posted before the model is touched, so the event carries the proposed
            // count while the model still holds the old one.
            AnswerSheetDefinitionChangingEvent changingEvent =
                    new AnswerSheetDefinitionChangingEvent("numberOfQuestions",
                                                           oldNumberOfQuestions,
                                                           selection);

            EventBusProvider.getEventBus().post(changingEvent);

            // When isChanging() is true after the post, the edit is dropped. The spinner is reset
            // to the stored count and given focus again, and neither a model write nor a changed
            // event follows.
            if (changingEvent.isChanging()) {
                spinner.setSelection(oldNumberOfQuestions);
                spinner.setFocus();
                return;
            }

            // Reached only when no subscriber set isChanging(). The model is updated before the
            // changed event is posted, so code reading the model at that point sees the new count.
            ModelController.getModel().getAnswerSheetDefinition().setNumberOfQuestions(selection);

            AnswerSheetDefinitionChangedEvent changedEvent =
                    new AnswerSheetDefinitionChangedEvent("numberOfQuestions",
                                                          oldNumberOfQuestions,
                                                          selection);
            EventBusProvider.getEventBus().post(changedEvent);
        }
    }

    @Override
    public final int getValue() {
        return ModelController.getModel().getAnswerSheetDefinition().getNumberOfQuestions();
    }
}

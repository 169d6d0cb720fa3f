/*
 * Binds a spinner to the number of answer choices per question, bounded to 2 through 5. On focus
 * loss a changed value is stored in the shared model and posted in an
 * AnswerSheetDefinitionChangedEvent.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Spinner;

public final class NumberOfChoicesField extends SpinnerController {

    public NumberOfChoicesField(Spinner spinner) {
        super(spinner);
    }

    @Override
    public final void init() {
        // Both the step and the page step are 1, so the arrow keys and page keys each move one
        // choice within 2..5.
        spinner.setMinimum(2);
        spinner.setMaximum(5);
        spinner.setIncrement(1);
        spinner.setPageIncrement(1);
        super.init();
    }

    @Override
    public final void focusLost(FocusEvent e) {
        int selection = spinner.getSelection();
        int oldNumberOfChoicesPerQuestion =
                ModelController.getModel().getAnswerSheetDefinition().getNumberOfChoices();

        // When the spinner still shows the stored value, nothing is written or posted, so simply
        // tabbing through the field raises no event.
        if (selection != oldNumberOfChoicesPerQuestion) {
            ModelController.getModel().getAnswerSheetDefinition()
                           .setNumberOfChoices(selection);

            EventBusProvider.getEventBus().post(
                    new AnswerSheetDefinitionChangedEvent(
                            "numberOfChoicesPerQuestion",
                            oldNumberOfChoicesPerQuestion,
                            selection));
        }
    }

    @Override
    public final int getValue() {
        return ModelController.getModel().getAnswerSheetDefinition().getNumberOfChoices();
    }
}

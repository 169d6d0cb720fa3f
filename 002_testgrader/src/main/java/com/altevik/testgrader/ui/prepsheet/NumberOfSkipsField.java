/*
 * Binds a spinner to the allowed number of skips, 0 through 71. On focus loss a changed value is
 * written to the shared model and posted in an AnswerSheetDefinitionChangedEvent.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Spinner;

public final class NumberOfSkipsField extends SpinnerController {

    public NumberOfSkipsField(Spinner spinner) {
        super(spinner);
    }

    @Override
    public final void init() {
        // Zero is a valid setting here, unlike the other count spinners, whose minimums are 1 or
        // more.
        spinner.setMinimum(0);
        spinner.setMaximum(71);
        spinner.setIncrement(1);
        spinner.setPageIncrement(5);
        super.init();
    }

    @Override
    public final void focusLost(FocusEvent e) {
        int selection = spinner.getSelection();

        int oldNumberOfSkipsAllowed = ModelController.getModel().getAnswerSheetDefinition().getNumberOfSkips();

        if (selection != oldNumberOfSkipsAllowed) {
            ModelController.getModel().getAnswerSheetDefinition().setNumberOfSkips(selection);

            // The event's property string is numberOfSkipsAllowed, which differs from the model
            // accessor name getNumberOfSkips.
            EventBusProvider.getEventBus().post(new AnswerSheetDefinitionChangedEvent("numberOfSkipsAllowed",
                                                                     oldNumberOfSkipsAllowed,
                                                                     selection));
        }
    }

    @Override
    public final int getValue() {
        return ModelController.getModel().getAnswerSheetDefinition().getNumberOfSkips();
    }
}

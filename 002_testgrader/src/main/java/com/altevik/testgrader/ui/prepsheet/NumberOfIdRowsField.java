/*
 * Binds a spinner to the number of student ID rows, bounded to 3 through 9. On focus loss a
 * changed count is written to the shared model and posted with the old and new counts in an
 * AnswerSheetDefinitionChangedEvent.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Spinner;

public final class NumberOfIdRowsField extends SpinnerController {

    public NumberOfIdRowsField(Spinner spinner) {
        super(spinner);
    }

    @Override
    public final void init() {
        spinner.setMinimum(3);
        spinner.setMaximum(9);
        spinner.setIncrement(1);
        // Page steps move three rows (3 to 6 to 9), while single steps move one.
        spinner.setPageIncrement(3);
        super.init();
    }

    @Override
    public final void focusLost(FocusEvent e) {
        int selection = spinner.getSelection();
        int oldNumberOfIdRows = ModelController.getModel().getAnswerSheetDefinition()
                                                         .getNumberOfIdRows();

        // Both the model write and the event are skipped when the count is unchanged, so a focus
        // change alone notifies no one.
        if (selection != oldNumberOfIdRows) {
            ModelController.getModel().getAnswerSheetDefinition()
                           .setNumberOfIdRows(selection);

            EventBusProvider.getEventBus().post(
                    new AnswerSheetDefinitionChangedEvent("numberOfIdRows",
                                                          oldNumberOfIdRows,
                                                          selection));
        }
    }

    @Override
    public final int getValue() {
        return ModelController.getModel().getAnswerSheetDefinition().getNumberOfIdRows();
    }
}

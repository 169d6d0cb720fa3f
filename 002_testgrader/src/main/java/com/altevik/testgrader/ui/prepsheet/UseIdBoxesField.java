/*
 * Binds the use-ID-boxes checkbox to the shared answer sheet definition. On focus loss a changed
 * state is written to the model and announced with an AnswerSheetDefinitionChangedEvent.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;

public final class UseIdBoxesField extends ToggleController {

    public UseIdBoxesField(Button useIdBoxes) {
        super(useIdBoxes);
    }

    @Override
    public final void focusLost(FocusEvent e) {
        boolean selection = checkBox.getSelection();

        if (selection != ModelController.getModel().getAnswerSheetDefinition().isUseIdBoxes()) {
            ModelController.getModel().getAnswerSheetDefinition().setUseIdBoxes(selection);

            // The old value is posted as !selection. This equals the stored value, because this
            // branch runs only when the two booleans differ.
            EventBusProvider.getEventBus().post(new AnswerSheetDefinitionChangedEvent("useIdBoxes", !selection,
                                                                     selection));
        }
    }

    @Override
    public final boolean isChecked() {
        return ModelController.getModel().getAnswerSheetDefinition().isUseIdBoxes();
    }
}

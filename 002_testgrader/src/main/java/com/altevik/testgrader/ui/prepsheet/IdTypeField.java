/*
 * Binds the ID type combo box to the shared answer sheet definition. When focus leaves the combo,
 * the chosen index is mapped to an IdType. That type is written to the model only when it differs
 * from the stored one, and an AnswerSheetDefinitionChangedEvent then carries the old and new
 * types.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Combo;

public final class IdTypeField extends ComboController {

    /**
     * Label i is paired with IdType.values()[i], so the order of these labels has to follow the
     * enum's declaration order.
     */
    public static final String[] idTypeLabels = new String[] { "Letters and Numbers",
                                                               "Numbers only",
                                                               "Letters only" };

    public IdTypeField(Combo combo) {
        super(combo, idTypeLabels);
    }

    @Override
    public final void focusLost(FocusEvent e) {
        int selectionIndex = combo.getSelectionIndex();
        IdType newIdType = IdType.values()[selectionIndex];
        IdType oldIdType = getIdType();

        if (newIdType != oldIdType) {
            ModelController.getModel().getAnswerSheetDefinition().setIdType(newIdType);
            EventBusProvider.getEventBus().post(
                    new AnswerSheetDefinitionChangedEvent("idType", oldIdType, newIdType));
        }
    }

    private IdType getIdType() {
        return ModelController.getModel().getAnswerSheetDefinition().getIdType();
    }

    /**
     * Reports the type stored in the model, not whatever index the combo currently shows.
     */
    @Override
    public final Enum selectedValue() {
        return getIdType();
    }
}

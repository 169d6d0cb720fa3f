/*
 * Binds the paper size combo box to the shared answer sheet definition. On focus loss the selected
 * index is mapped to a PaperSize. A size that differs from the stored one is written to the model
 * and announced with an AnswerSheetDefinitionChangedEvent.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Combo;

public final class PaperSizeField extends ComboController {

    /**
     * Label i is paired with PaperSize.values()[i], so these labels must stay in the enum's
     * declaration order.
     */
    private static final String[] paperSizeLabels = new String[] { "Letter - 8.5 x 11 in",
                                                                   "A4 - 210 x 297 mm" };

    public PaperSizeField(Combo combo) {
        super(combo, paperSizeLabels);
    }

    @Override
    public final void focusLost(FocusEvent e) {
        int selectionIndex = combo.getSelectionIndex();
        PaperSize newPaperSize = PaperSize.values()[selectionIndex];
        PaperSize oldPaperSize = getPaperSize();

        if (newPaperSize != oldPaperSize) {
            ModelController.getModel().getAnswerSheetDefinition().setPaperSize(newPaperSize);
            EventBusProvider.getEventBus().post(
                    new AnswerSheetDefinitionChangedEvent("paperSize", oldPaperSize, newPaperSize));
        }
    }

    private PaperSize getPaperSize() {
        return ModelController.getModel().getAnswerSheetDefinition().getPaperSize();
    }

    /**
     * Returns the size stored in the model, not the combo's current selection.
     */
    @Override
    public final Enum selectedValue() {
        return getPaperSize();
    }
}

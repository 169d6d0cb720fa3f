/*
 * Binds the title text box to the answer sheet definition's title. On focus loss the trimmed text
 * replaces the stored title, and an AnswerSheetDefinitionChangedEvent is posted, unless the two
 * already match.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

public final class TitleField extends TextController {

    public TitleField(Text titleText) {
        super(titleText);
    }

    @Override
    public final void focusLost(FocusEvent e) {
        String newTitle = text.getText().trim();
        String oldTitle = ModelController.getModel().getAnswerSheetDefinition().getTitle();

        // Carriage returns are ignored in the comparison, so text that differs from the stored
        // title only by them, e.g. CRLF versus LF line breaks, is not treated as a change.
        if (!TextUtils.equalsIgnoreCarriageReturn(newTitle, oldTitle)) {
            ModelController.getModel().getAnswerSheetDefinition().setTitle(newTitle);
            EventBusProvider.getEventBus().post(
                    new AnswerSheetDefinitionChangedEvent("title", oldTitle, newTitle));
        }
    }

    @Override
    public final String getText() {
        return ModelController.getModel().getAnswerSheetDefinition().getTitle();
    }
}

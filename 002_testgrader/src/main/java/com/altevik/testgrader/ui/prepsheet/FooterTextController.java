/*
 * Binds the footer text field to the footer of the model's answer sheet definition. On focus loss
 * or a commit request, the trimmed field text is compared with the trimmed stored footer. If
 * TextUtils.equalsIgnoreCarriageReturn reports a difference, the footer is replaced and a
 * "footerText" change event is posted. The base class refills the field on model load, and
 * definition changes do so only as the handler below allows.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

public class FooterTextController extends TextController {
    public FooterTextController(final Text footerText) {
        super(footerText);
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        String newText = text.getText().trim();
        // The stored footer is trimmed too, so leading or trailing whitespace alone is not a
        // change. The old value carried by the event is this trimmed form.
        String oldText = ModelController.getModel().getAnswerSheetDefinition().getFooter().trim();
        if (!TextUtils.equalsIgnoreCarriageReturn(newText, oldText)) {
            ModelController.getModel().getAnswerSheetDefinition().setFooter(newText);
            AnswerSheetDefinitionChangedEvent answerSheetDefinitionChangedEvent = new AnswerSheetDefinitionChangedEvent("footerText", oldText,
                    newText);
            EventBusProvider.getEventBus().post(answerSheetDefinitionChangedEvent);
        }
    }

    @Override
    public final String getText() {
        // Returns the stored footer untrimmed, so refresh shows exactly what the model holds.
        return ModelController.getModel().getAnswerSheetDefinition().getFooter();
    }

    @Override
    @Subscribe
    public void listenToAnswerSheetDefinitionChanged(final AnswerSheetDefinitionChangedEvent answerSheetChangedEvent) {
        // Overrides the base handler so that only the format dialog's changes ("Format"), which may
        // edit the footer, refresh this field; other definition changes leave the text as typed.
        if (answerSheetChangedEvent.matchesName("Format")) {
            refresh();
        }
    }
}

/*
 * Edits the set of required question numbers as free text limited to 200 characters. On focus loss
 * the trimmed text is parsed into question numbers bounded by 1 and the current question count. A
 * set that differs from the stored one is written to the shared model and announced with an
 * AnswerSheetDefinitionChangedEvent. getText turns the stored set back into text through
 * AnswerSheetBuilder.formatRanges.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.google.common.collect.Range;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import java.util.Set;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

public final class RequiredQuestionsField extends TextController {

    private RateLimiter rateLimiter = new RateLimiter();

    public RequiredQuestionsField(Text requiredQuestionsText) {
        super(requiredQuestionsText);
        // The widget caps input at 200 characters, so the parser never receives longer text.
        requiredQuestionsText.setTextLimit(200);
    }

    @Override
    public final void focusLost(FocusEvent e) {
        String text = this.text.getText().trim();

        Set<Integer> requiredQuestions;
        try {
            // The range is rebuilt from the model on each focus loss; with 20 questions it is
            // Range.closed(1, 20).
            requiredQuestions = AnswerSheetBuilder.parsePageNumbers(text,
                                                                    Range.closed(1, ModelController.getModel().getAnswerSheetDefinition()
                                                                                              .getNumberOfQuestions()));
        }
        catch (UiIOException e1) {
            // On a Mac a parse failure shows its message only when this field's limiter interval
            // has passed; elsewhere every failure shows it. The early return leaves the stored set
            // unchanged.
            boolean showError = !AppInfo.isMac() || rateLimiter.isIntervalElapsed();
            if (showError) {
                showError(e1);
            }
            return;
        }

        Set<Integer> oldRequiredQuestions = ModelController.getModel().getAnswerSheetDefinition()
                                                          .getRequiredQuestions();

        // Set equality compares members, so text that parses to the same questions as before posts
        // nothing.
        if (!requiredQuestions.equals(oldRequiredQuestions)) {
            ModelController.getModel().getAnswerSheetDefinition().setRequiredQuestions(requiredQuestions);
            EventBusProvider.getEventBus().post(new AnswerSheetDefinitionChangedEvent("requiredQuestions",
                                                                     oldRequiredQuestions,
                                                                     requiredQuestions));
        }
    }

    @Override
    public final String getText() {
        return AnswerSheetBuilder.formatRanges(ModelController.getModel().getAnswerSheetDefinition().getRequiredQuestions());
    }
}

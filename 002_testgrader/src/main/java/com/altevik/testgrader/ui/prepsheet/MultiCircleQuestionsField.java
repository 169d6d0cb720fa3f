/*
 * Edits the set of multi-circle question numbers as free text. On focus loss the trimmed text is
 * parsed into question numbers bounded by 1 and the model's current question count. A set that
 * differs from the stored one is written to the shared model and announced with an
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

public final class MultiCircleQuestionsField extends TextController {

    /**
     * Each field instance owns its own limiter, so error throttling here is independent of the
     * required-questions field.
     */
    private RateLimiter rateLimiter = new RateLimiter();

    public MultiCircleQuestionsField(Text text) {
        super(text);
    }

    @Override
    public final void focusLost(FocusEvent e) {
        String text = this.text.getText().trim();

        Set<Integer> oldMultiCircleQuestions = ModelController.getModel().getAnswerSheetDefinition().getMultiCircleQuestions();
        Set<Integer> newMultiCircleQuestions;

        try {
            // The upper bound is read from the model on every call, e.g. Range.closed(1, 20) for a
            // 20-question sheet, so changing the question count changes what is accepted next
            // time.
            newMultiCircleQuestions = AnswerSheetBuilder.parsePageNumbers(text,
                                                                          Range.closed(1, ModelController.getModel().getAnswerSheetDefinition()
                                                                                                    .getNumberOfQuestions()));
        }
        catch (UiIOException e1) {
            // On a Mac a parse error is shown only when the limiter's interval has passed; on
            // other platforms every failure shows it. Either way the method returns early, so the
            // model keeps its old set.
            boolean showError = !AppInfo.isMac() || rateLimiter.isIntervalElapsed();
            if (showError) {
                showError(e1);
            }

            return;
        }

        if (!newMultiCircleQuestions.equals(oldMultiCircleQuestions)) {
            ModelController.getModel().getAnswerSheetDefinition().setMultiCircleQuestions(newMultiCircleQuestions);
            EventBusProvider.getEventBus().post(new AnswerSheetDefinitionChangedEvent("multiCircleQuestions",
                                                                     oldMultiCircleQuestions,
                                                                     newMultiCircleQuestions));
        }
    }

    @Override
    public final String getText() {
        return AnswerSheetBuilder.formatRanges(ModelController.getModel().getAnswerSheetDefinition().getMultiCircleQuestions());
    }
}

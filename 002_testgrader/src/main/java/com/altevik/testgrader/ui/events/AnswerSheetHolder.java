/*
 * Immutable event wrapping one GradedSheet fixed at construction. getAnswerSheet returns that same
 * reference, so a null sheet passes through unchanged.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.model.GradedSheet;

/**
 * Event carrying an answer sheet.
 */
public final class AnswerSheetHolder {

    private final GradedSheet answerSheet;

    public AnswerSheetHolder(final GradedSheet sheet) {
        this.answerSheet = sheet;
    }

    /**
     * @return the answerSheet
     */
    public final GradedSheet getAnswerSheet() {
        return answerSheet;
    }

}

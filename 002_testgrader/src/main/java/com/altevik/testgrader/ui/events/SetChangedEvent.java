/*
 * Specialises ModelComponentChangedEvent with Object values and picks the event id from the
 * argument types. Answer key sets, graded sheets, bonus column lists and ignored-question sets
 * each get a fixed id, while the String constructor accepts any id.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.model.AnswerKeySet;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.GradedSheet;

import java.util.List;
import java.util.Set;

public class SetChangedEvent extends ModelComponentChangedEvent<Object> {

    /**
     * Passing two untyped nulls to these overloads is ambiguous, so callers must cast to choose
     * which id applies.
     */
    public SetChangedEvent(AnswerKeySet oldValue, AnswerKeySet newValue) {
        super("AdditionalCorrectAnswersChanged",
                oldValue, newValue);
    }

    public SetChangedEvent(GradedSheet oldValue, GradedSheet newValue) {
        super("AnswerSheetChanged", oldValue, newValue);
    }

    public SetChangedEvent(String id, Object oldValue, Object newValue) {
        super(id, oldValue, newValue);
    }

    public SetChangedEvent(List<BonusColumn> oldValue, List<BonusColumn> newValue) {
        this("BonusColumnChanged", oldValue, newValue);
    }

    public SetChangedEvent(Set<Integer> oldValue, Set<Integer> newValue) {
        super("QuestionsToIgnoreChanged", oldValue,
                newValue);
    }

}

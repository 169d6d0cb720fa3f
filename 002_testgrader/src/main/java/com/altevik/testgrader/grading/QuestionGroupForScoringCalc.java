/*
 * Abstract score group over the half-open question range from getGroupStart() to getGroupEnd().
 * Subclasses supply the start, the ignored-question count and a copy with a new per-question
 * value. From these it builds a 1-based range label and the points the range is worth, and tallies
 * one TestResult's outcomes over the range.
 */
package com.altevik.testgrader.grading;

import com.altevik.testgrader.model.ScoreGroup;
import com.altevik.testgrader.newpdf.score.ExamUtils;

public abstract class QuestionGroupForScoringCalc extends ScoreGroup {

    public abstract int getGroupStart();

    public abstract int getNumQuestionsToIgnore();

    public abstract QuestionGroupForScoringCalc withValue(double newValue);

    public QuestionGroupForScoringCalc(int groupEnd, double value, int numSkips) {
        super(groupEnd, value, numSkips);
    }

    public String getQuestionRangeDescr() {
        // Start is zero-based and end exclusive, so start 0, end 5 reads "1 - 5" and start 4, end
        // 5 reads "5".
        int startIndex = getGroupStart() + 1;
        int maxIndex = getGroupEnd();
        String descr = startIndex == maxIndex
                ? Integer.toString(startIndex)
                : String.format("%d - %d", startIndex, maxIndex);
        return descr;
    }

    public double getTotalValue() {
        // Questions in the range, minus ignored questions and allowed skips, times the
        // per-question value: start 0, end 10, 1 ignored, 2 skips and value 2.0 give 14.0.
        return (getGroupEnd() - getGroupStart() - getNumQuestionsToIgnore() - getNumSkips()) * getValue();
    }

    public final ExamUtils tally(TestResult result) {
        int correctAnswers = 0;
        int wrongAnswers = 0;
        int skippedAnswers = 0;
        int ignoredAnswers = 0;
        for (int question = getGroupStart(), max = getGroupEnd(); question < max; question++) {
            AnswerOutcome outcome = result.resultAt(question);
            switch (outcome) {
                case YES:
                    correctAnswers++;
                    break;
                case NO:
                    wrongAnswers++;
                    break;
                case SKIP:
                    skippedAnswers++;
                    break;
            }
        }
        // Only skips beyond the allowance count as ignored, so 3 skips with 2 allowed gives 1.
        // Ignore outcomes go into no tally.
        ignoredAnswers = Math.max(skippedAnswers - getNumSkips(), 0);
        return new ExamUtils(correctAnswers, wrongAnswers, skippedAnswers, ignoredAnswers, getTotalValue());
    }
}

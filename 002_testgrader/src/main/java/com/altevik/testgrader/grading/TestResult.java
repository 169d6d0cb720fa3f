/*
 * Holds one graded sheet's per-question outcomes together with summary counts, bonus points and
 * score. The outcome array is sized from the sheet's question count and filled through
 * setResultAt. The public counters and score are set by other code, and the getters derive the
 * answer total, percentage and total score from them and from the definition's skip allowance.
 */
package com.altevik.testgrader.grading;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.GradedSheet;

public class TestResult {

    private final AnswerSheetDefinition settings;
    private final GradedSheet answerSheet;
    public int correctCount;
    public int incorrectCount;
    public int skippedCount;
    /** Total ignored */
    public int ignoredCount;
    public double[] bonusPoints;
    public double score;
    private final AnswerOutcome[] results;

    public TestResult(AnswerSheetDefinition settings, GradedSheet answerSheet) {
        this.settings = settings;
        this.answerSheet = answerSheet;
        correctCount = 0;
        incorrectCount = 0;
        skippedCount = 0;
        ignoredCount = 0;
        // Entries stay null until setResultAt fills them.
        results = new AnswerOutcome[answerSheet.getQuestionCount()];
        score = 0;
    }

    public static TestResult create(AnswerSheetDefinition settings, GradedSheet answerSheet) {
        TestResult result = new TestResult(settings, answerSheet);
        return result;
    }

    public GradedSheet getAnswerSheet() {
        return answerSheet;
    }

    public String getId() {
        return getAnswerSheet().getId();
    }

    public int getNumberOfCorrectAnswers() {
        return correctCount;
    }

    public int getNumberOfIncorrectAnswers() {
        return incorrectCount;
    }

    public int getNumberOfSkippedAnswers() {
        return skippedCount;
    }

    public int getNumberOfIngoredQuestions() {
        return ignoredCount;
    }

    public int getNumberOfTotalAnswers() {
        int numSkips = settings.getNumberOfSkips();
        // Only skips beyond the allowed number count toward the total: 8 correct, 2 incorrect and
        // 5 skipped with 3 allowed give 8 + 2 + 2 = 12.
        int ignored = skippedCount > numSkips ? skippedCount - numSkips : 0;
        return correctCount + incorrectCount + ignored;
    }

    public double getPct() {
        int numQuestions = getNumberOfTotalAnswers();
        if (numQuestions == 0) {
            return 0.0;
        }
        // With those totals this is 8 / 12, about 0.667. The zero check above avoids dividing by
        // zero when no answers are counted.
        double pct = (double) correctCount / numQuestions;
        return pct;
    }

    public double[] getBonusPoints() {
        return bonusPoints;
    }
    public double getTotalBonus() {
        // A null or empty bonus array counts as no bonus.
        if (bonusPoints == null || bonusPoints.length == 0) {
            return 0;
        }
        double total = bonusPoints[0];
        for (int i = 1; i < bonusPoints.length; i++) {
            total += bonusPoints[i];
        }
        return total;
    }

    public double getScore() {
        return score;
    }

    public double getTotalScore() {
        return score + getTotalBonus();
    }

    public final AnswerOutcome resultAt(int index) {
        return results[index];
    }

    public final void setResultAt(int index, AnswerOutcome value) {
        results[index] = value;
    }

    /**
     * Returns the internal array itself, so writes to it change this result.
     */
    public AnswerOutcome[] getResults() {
        return results;
    }

    public int getNumQuestions() {
        return results.length;
    }

    public String getStudentName() {
        return answerSheet.getStudentName();
    }
}

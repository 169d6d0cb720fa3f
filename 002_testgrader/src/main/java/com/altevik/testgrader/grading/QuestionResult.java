/*
 * Accumulates answer statistics for one question across many sheets: correct, wrong and skipped
 * counts, counts per choice, and three correlation values set from outside. The counters are
 * public fields filled by other code, and the getters turn them into fractions of the total
 * responses.
 */
package com.altevik.testgrader.grading;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the results for a single question.
 */
public class QuestionResult {
    private int questionIndex;

    public int correctCount;
    public int wrongCount;
    public int skippedCount;
    private String correctAnswer;
    /** Length is the max number of choices.
     * */
    public int[] choiceCounts;
    /**
     * Package-visible lists of the sheets in each category, marked transient so Java serialization
     * skips them.
     */
    final transient List<TestResult> correctResults = new LinkedList<TestResult>();
    final transient List<TestResult> wrongResults = new LinkedList<TestResult>();
    final transient List<TestResult> skippedResults = new LinkedList<TestResult>();
    // Correlation between answers for the same question.
    private double rhoGoodVsBad;
    private double rhoGoodVsOther;
    private double rhoOtherVsBad;

    public QuestionResult(int questionIndex, String correctAnswer, int numChoices) {
        this.questionIndex = questionIndex;
        this.correctAnswer = correctAnswer;
        correctCount = 0;
        wrongCount = 0;
        skippedCount = 0;
        // The array length fixes how many choices can be counted. getPctA through getPctE read
        // indexes 0 to 4, so with fewer than five choices the later getters throw.
        choiceCounts = new int[numChoices];
    }

    public int getQuestionNumber() {
        // Converts the zero-based index into a 1-based number.
        return questionIndex + 1;
    }

    public int getNumberOfChoicesPerQuestion() {
        return choiceCounts.length;
    }

    public int getTotal() {
        return correctCount + wrongCount + skippedCount;
    }

    public double getPctCorrect() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        // Fractions lie in 0..1 of correct+wrong+skipped and are 0 rather than NaN when nothing
        // was recorded; 3 correct, 1 wrong and 0 skipped give 0.75.
        return (double) correctCount / total;
    }

    public double getPctWrong() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        return (double) wrongCount / total;
    }

    public double getPctSkipped() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        return (double) skippedCount / total;
    }

    public double getPctA() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        // Choice shares divide by the same outcome total, not by the sum of choiceCounts.
        return (double)choiceCounts[0] / total;
    }

    public double getPctB() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        return (double) choiceCounts[1] / total;
    }

    public double getPctC() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        return (double) choiceCounts[2] / total;
    }

    public double getPctD() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        return (double) choiceCounts[3] / total;
    }

    public double getPctE() {
        int total = getTotal();
        if (total == 0) {
            return 0;
        }
        return (double) choiceCounts[4] / total;
    }

    public double getRhoGoodVsBad() {
        return rhoGoodVsBad;
    }

    public final void setRhoGoodVsBad(double rhoGoodVsBad) {
        this.rhoGoodVsBad = rhoGoodVsBad;
    }

    public double getRhoGoodVsOther() {
        return rhoGoodVsOther;
    }

    public final void setRhoGoodVsOther(double rhoGoodVsOther) {
        this.rhoGoodVsOther = rhoGoodVsOther;
    }

    public double getRhoOtherVsBad() {
        return rhoOtherVsBad;
    }

    public final void setRhoOtherVsBad(double rhoOtherVsBad) {
        this.rhoOtherVsBad = rhoOtherVsBad;
    }

    public String getCorrectAnswerString() {
        return correctAnswer;
    }
}

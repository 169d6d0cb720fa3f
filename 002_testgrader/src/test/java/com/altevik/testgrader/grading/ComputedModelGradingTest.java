/*
 * Grades one small model, a key sheet plus three student sheets on six questions, through
 * ComputedModel and checks the result. The tests cover total scores, letter grades, per-answer
 * outcomes and per-question statistics. They also check that a sheet whose scoring fails adds
 * nothing, and that user-defined point groups produce the expected raw scores.
 */
package com.altevik.testgrader.grading;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altevik.testgrader.model.AnswerKeySet;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.DefaultSheetDefinition;
import com.altevik.testgrader.model.GradeScale;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.model.ScoreGroup;
import com.altevik.testgrader.model.ScorerDefinition;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ComputedModelGradingTest {

    /**
     * Six questions, one skip allowed, question 4 required, question 6 a bonus (ignored)
     * question, "2:c" accepts C besides the key's B on question 2.
     */
    private static TestModel buildModel() throws Exception {
        AnswerSheetDefinition def = new DefaultSheetDefinition().build();
        def.setNumberOfQuestions(6);
        def.setNumberOfChoices(4);
        def.setNumberOfSkips(1);
        // Question 4 is required, so leaving it blank cannot use the skip allowance.
        def.setRequiredQuestions(Set.of(4));
        def.setMultiCircleQuestions(Collections.emptySet());
        TestModel model = new TestModel(def);
        // This sheet's id is the one the grading info names as the key below, so it is excluded
        // and only three results are expected.
        addSheet(model, "KEY", "A", "B", "C", "D", "A", "B");
        addSheet(model, "S1", "A", "C", "C", "D", "A", "");
        addSheet(model, "S2", "B", "B", "", "D", "", "A");
        // S3's lowercase "a" on question 1 is expected to count as A.
        addSheet(model, "S3", "a", "B", "C", "", "A", "D");

        GraderSheet grading = model.getGradingInfo();
        grading.setId("key");
        // The extra correct answer C on question 2 makes S1's C right, so S1 scores 5 of 5.
        grading.setScoring(AnswerKeySet.parse("2:c"));
        // Question 6 becomes a bonus question, and the assertions expect its outcome to be Ignore.
        grading.setBonusQuestions(new TreeSet<>(Set.of(6)));
        // S2's entry of 5.0 in this bonus column is what the expected totals count as S2's 5%
        // bonus.
        grading.setBonusColumns(List.of(new BonusColumn("Lab", 10, 10, 0, true, Map.of("S2", 5.0))));
        // Cutoffs are percentages of the total: 1.0 gives A, 0.8 gives B (at least 70) and 0.55
        // gives C (at least 50).
        model.setLetterGradeTable(new GradeScale(new String[] { "F", "C", "B", "A" }, new double[] { 0, 50, 70, 90 }));
        return model;
    }

    private static void addSheet(TestModel model, String id, String... answers) {
        model.getAnswerSheets().add(new AnswerSheetBuilder().setId(id).setAnswers(answers).setSource(new AnswerSheetSource()).build());
    }

    @Test
    void gradesSheetsAgainstKeySheet() throws Exception {
        TestModel model = buildModel();
        ComputedModel computed = new ComputedModel(model);

        assertEquals(3, computed.getTestResults().size());
        // S1: 5 of 5 right; S2: 2 right, 1 wrong, 2 skipped (1 over the allowance) plus a 5%
        // bonus; S3: 4 right, required question 4 left blank counts wrong
        double[] expected = { 1.0, 0.55, 0.8 };
        String[] grades = { "A", "C", "B" };
        String[] ids = { "S1", "S2", "S3" };
        for (int i = 0; i < ids.length; i++) {
            TestResult result = computed.getTestResult(ids[i]);
            assertEquals(expected[i], result.getTotalScore(), 1e-9, ids[i]);
            assertEquals(grades[i], model.getLetterGradeTable().format(result.getTotalScore()), ids[i]);
        }
        TestResult s2 = computed.getTestResult("S2");
        assertArrayEquals(new AnswerOutcome[] { AnswerOutcome.NO, AnswerOutcome.YES, AnswerOutcome.SKIP,
                AnswerOutcome.YES, AnswerOutcome.SKIP, AnswerOutcome.Ignore }, s2.getResults());

        QuestionResult q1 = computed.getQuestionResults()[0];
        // On question 1, S1 chose A, S2 chose B and S3 chose lowercase a. That gives 2 of 3
        // correct and counts {2, 1, 0, 0} for A to D.
        assertEquals(2.0 / 3, q1.getPctCorrect(), 1e-9);
        assertArrayEquals(new int[] { 2, 1, 0, 0 }, q1.choiceCounts);
        QuestionResult q4 = computed.getQuestionResults()[3];
        // S1 and S2 answered D; S3's blank on the required question is counted as wrong, not
        // skipped.
        assertEquals(2, q4.correctCount);
        assertEquals(1, q4.wrongCount);
        // The key's B and the extra C are joined with "|" in lowercase.
        assertEquals("b|c", computed.getQuestionResults()[1].getCorrectAnswerString());
    }

    @Test
    void sheetThatFailsToScoreAddsNothingToQuestionResults() throws Exception {
        TestModel model = buildModel();
        // "?" is what the reader stores for an unreadable answer: scoring S4 fails on question 2
        addSheet(model, "S4", "A", "?", "C", "D", "A", "B");
        ComputedModel computed = new ComputedModel(model);

        assertEquals(3, computed.getTestResults().size());
        QuestionResult q1 = computed.getQuestionResults()[0];
        assertEquals(2, q1.correctCount);
        assertArrayEquals(new int[] { 2, 1, 0, 0 }, q1.choiceCounts);
    }

    @Test
    void userDefinedScoringGroups() throws Exception {
        TestModel model = buildModel();
        // questions 1-3 worth 2 each; 4-6 worth 1 each with one skip allowed (6 is ignored)
        model.getGradingInfo().setPageLayout(new ScorerDefinition(ScoringMode.USER_DEFINED,
                List.of(new ScoreGroup(3, 2.0, 0), new ScoreGroup(6, 1.0, 1))));
        ComputedModel computed = new ComputedModel(model);

        // S2's 3.0 is question 2's 2 points plus question 4's 1; its skips on questions 3 and 5
        // add nothing.
        assertEquals(7.0, computed.getTestResult("S1").getScore(), 1e-9);
        assertEquals(3.0, computed.getTestResult("S2").getScore(), 1e-9);
        assertEquals(6.5, computed.getTestResult("S3").getScore(), 1e-9);
    }
}

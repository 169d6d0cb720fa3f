/*
 * Grades a set of answer sheets against an answer key and keeps per-sheet results plus
 * per-question statistics, which can be updated as sheets or scoring change. The constructor
 * builds one QuestionResult per key question, runs every filtered sheet through scoreSheet, then
 * computes item correlations from the finished counts. scoreSheet and replaceSheet both edit the
 * same shared state: each QuestionResult's counts, its correct/wrong/skipped lists and choice
 * tallies, and the testResults list, so every addition must have a matching removal. Correlations
 * depend on all sheets at once, so they are recomputed after sheets are added or replaced rather
 * than per sheet.
 */
package com.altevik.testgrader.grading;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.altevik.testgrader.model.AnswerKey2;
import com.altevik.testgrader.model.AnswerKeyList;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains the scores and any other dynamic model data obtained from computing
 * the external model. Models various statistics information (count per
 * question, etc.) and also adapts when the scoring scheme is modified.
 * 
 */
public class ComputedModel {
	private final AnswerSheetDefinition exam;
	private final GradedSheet answerKey;
	@SuppressWarnings("FieldCanBeLocal")
	private QuestionResult[] questionResults; // Indexed by question index
	private final List<TestResult> testResults;
	private ScoringScheme scoringScheme;
	/**
	 * Bonus columns whose per-sheet bonuses computeWeights copies into each result, in list order;
	 * rescore replaces them.
	 */
	private List<BonusColumn> weights;
	private AnswerKeyList questions;

	private static final Logger LOG = LoggerFactory.getLogger("ui.ComputedModel");
	/**
	 * Character.getNumericValue maps 'A' and 'a' alike to 10, so subtracting this turns a choice
	 * letter into a zero-based choice column.
	 */
	private static final int LETTER_A_VALUE = Character.getNumericValue('A');

	public ComputedModel(TestModel model) {
		this.exam = model.getAnswerSheetDefinition();

		GraderSheet gradeInfo = model.getGradingInfo();
		answerKey = model.getSelectedAnswerSheet();

		weights = gradeInfo.getBonusColumns();

		// The assignment inside the test stores whatever buildCorrectAnswers returned, null
		// included, so getQuestions reflects it in both branches.
		if ((questions = ExamUtils.buildCorrectAnswers(model)) == null || questions.isEmpty()) {
			// No questions to grade, so the computed data stays empty.
			questionResults = new QuestionResult[0];
			testResults = Collections.emptyList();

			scoringScheme = ExamUtils.buildScore(model);

			weights = Collections.emptyList();
		} else {
			scoringScheme = ExamUtils.buildScoreInfo(model);

			final int numQuestions = questions.size();
			questionResults = new QuestionResult[numQuestions];
			for (int i = 0; i < numQuestions; ++i) {
				final AnswerKey2 question = questions.get(i);
				final String correctAns = AnswerNormalizer.formatAnswers(question);
				questionResults[i] = new QuestionResult(i, correctAns, exam.getNumberOfChoices());
			}

			testResults = new ArrayList<>(numQuestions);
			for (GradedSheet answerSheet : model.getFilteredAnswerSheets()) {
				scoreSheet(answerSheet);
			}

			// Must run after every sheet is scored, because each question's correlation uses the
			// percentages of all sheets in its three lists.
			computeCorrelations();
		}
	}

	// This also handles updating all of the QuestionResult fields, except for those that
	// are re-computed after this step, like correlations.
	private void scoreSheet(GradedSheet origAnswerSheet) {
		TestResult result = null;
		List<int[]> countedChoices = new ArrayList<>();
		try {
			// Sheets flagged complete are not tallied here: no question statistics are updated and
			// no score is computed by this method.
			if (origAnswerSheet.isComplete()) {
				result = TestResult.create(exam, origAnswerSheet);
			} else {
				result = new TestResult(exam, origAnswerSheet);
				computeWeights(result);
				String[] choices = origAnswerSheet.getAnswers();
				Set<Integer> requiredQuestions = exam.getRequiredQuestions();
				// requiredQuestions holds one-based question numbers, hence the i + 1 check below;
				// ignored keys add nothing to the question statistics.
				for (int i = 0, numQuestions = exam.getNumberOfQuestions(); i < numQuestions; ++i) {
					AnswerKey2 key = questions.get(i);
					if (key.isIgnore()) {
						result.ignoredCount++;
						result.setResultAt(i, AnswerOutcome.Ignore);
						continue;
					}
					QuestionResult qr = questionResults[i];
					String choice = AnswerNormalizer.normalize(choices[i]);
					// An empty answer on a required question counts as wrong, otherwise as a skip.
					// Multi-circle keys bypass this test, so even an empty answer is passed to
					// key.accepts.
					if (choice.isEmpty() && !key.isMultiCircle()) { // question answer not found
						if (requiredQuestions.contains(i + 1)) {
							result.incorrectCount++;
							result.setResultAt(i, AnswerOutcome.NO);

							qr.wrongCount++;
							qr.wrongResults.add(result);
						} else {
							result.skippedCount++;
							result.setResultAt(i, AnswerOutcome.SKIP);
							qr.skippedCount++;
							qr.skippedResults.add(result);
						}
					} else {
						if (key.accepts(choice)) {
							result.correctCount++;
							result.setResultAt(i, AnswerOutcome.YES);

							qr.correctCount++;
							qr.correctResults.add(result);
						} else {
							result.incorrectCount++;
							result.setResultAt(i, AnswerOutcome.NO);

							qr.wrongCount++;
							qr.wrongResults.add(result);
						}

						// Each letter of the answer bumps that choice's tally, and the (question,
						// choice) pair is recorded so the catch block can undo exactly these
						// increments. Example: answer "AC" on question 4 records {4, 0} and {4,
						// 2}.
						for (int j = 0; j < choice.length(); ++j) {
							int index = charToIndex(choice.charAt(j));
							++qr.choiceCounts[index];
							countedChoices.add(new int[] {i, index});
						}
					}
				}
				// computeWeights ran earlier, so bonusPoints is already set when the scheme scores
				// the result.
				double score = scoringScheme.score(result);
				result.score = score;
			}
			// Added last, so a sheet whose scoring throws is not added to testResults.
			testResults.add(result);
		} catch (Throwable t) {
			// Takes back whatever the sheet already added to the per-question data.
			if (result != null) {
				for (QuestionResult qr : questionResults) {
					if (qr.correctResults.remove(result)) {
						qr.correctCount--;
					}
					if (qr.wrongResults.remove(result)) {
						qr.wrongCount--;
					}
					if (qr.skippedResults.remove(result)) {
						qr.skippedCount--;
					}
				}
				for (int[] counted : countedChoices) {
					--questionResults[counted[0]].choiceCounts[counted[1]];
				}
			}
			// The error is logged and not rethrown, so the constructor and replaceSheet carry on
			// with the remaining sheets.
			LOG.error("Error scoring answer sheet for {}: {}.", origAnswerSheet.getId(), t);
		}
	}

	public final List<TestResult> getTestResults() {
		return testResults;
	}

	/**
	 * Linear search by exact id; a null id or no match gives null. replaceSheet, by contrast,
	 * compares normalized ids.
	 */
	public final TestResult getTestResult(String id) {
		if(id == null) {
			return null;
		}
		
		for(TestResult resul : testResults) {			
			if(id.equals(resul.getId())) {
				return resul;
			}
		}
		return null;
	}

	public final QuestionResult[] getQuestionResults() {
		return questionResults;
	}

	public final AnswerKeyList getQuestions() {
		return questions;
	}

	public final ScoringScheme getScoringScheme() {
		return scoringScheme;
	}

	/**
	 * Rescores every existing result in place. Sheets flagged complete get 0.0, and a sheet whose
	 * scoring throws also gets 0.0 and is logged instead of stopping the loop.
	 */
	public final void setScoringScheme(ScoringScheme scoringScheme) {
		this.scoringScheme = scoringScheme;

		for (TestResult testResult : testResults) {
			if (testResult.getAnswerSheet().isComplete()) {
				testResult.score = 0.0;
			} else {
                try {
                    testResult.score = this.scoringScheme.score(testResult);
                } catch (Exception e) {
					testResult.score = 0.0;
					LOG.error(String.format("Failed to score %s.", testResult.getId()), e);
                }
            }
		}
	}

	/**
	 * Builds one bonus per column, in the order of weights, looked up by the result's id; with no
	 * columns the array is empty.
	 */
	private void computeWeights(TestResult result) {
		double[] weightArr = new double[weights.size()];
		int i = 0;
		for (BonusColumn bonusColumn : weights) {
			weightArr[i++] = bonusColumn.getBonusFor(result.getId());
		}
		result.bonusPoints = weightArr;
	}

	/**
	 * Letters map from zero regardless of case: 'C' gives 12 - 10 = 2. The value is used directly
	 * as an index into choiceCounts.
	 */
	public static int charToIndex(char c) {
		return Character.getNumericValue(c) - LETTER_A_VALUE;
	}

	/**
	 * For each question, correlates membership in an outcome group with each student's percentage.
	 * Right and wrong students have this one answer taken out of their count while getPct is read,
	 * then put back, so the item is not correlated with itself; skipped students are used as they
	 * are.
	 */
	private void computeCorrelations() {
		for (QuestionResult question : questionResults) {
			double[] right = new double[question.correctCount];
			for (int i = 0; i < question.correctCount; ++i) {
				TestResult studentResult = question.correctResults.get(i);
				studentResult.correctCount--;
				double pct = studentResult.getPct();
				studentResult.correctCount++;
				right[i] = pct;
			}

			double[] wrong = new double[question.wrongCount];
			for (int i = 0; i < question.wrongCount; ++i) {
				TestResult studentResult = question.wrongResults.get(i);
				studentResult.incorrectCount--;
				double pct = studentResult.getPct();
				studentResult.incorrectCount++;
				wrong[i] = pct;
			}

            double[] skip = new double[question.skippedCount];
            for (int i = 0; i < question.skippedCount; ++i) {
                skip[i] = question.skippedResults.get(i).getPct();
            }

			// Three splits: right against wrong, right against wrong plus skipped, and right plus
			// skipped against wrong. The middle one is stored as RhoGoodVsOther.
			double goodVsBad = computePearson(right, wrong);
			double goodVsSkip = computePearson(right, ArrayUtils.addAll(wrong, skip));
            double otherVsBad = computePearson(ArrayUtils.addAll(right, skip), wrong);

			question.setRhoGoodVsBad(goodVsBad);
			question.setRhoGoodVsOther(goodVsSkip);
            question.setRhoOtherVsBad(otherVsBad);
		}
	}

	/**
	 * Pearson correlation function.
	 *
	 * @param one
	 *            The first list of quantitative data.
	 * @param two
	 *               The second list of qualitative data.
	 * @return The Pearson Product-Moment Correlation Coefficient.
	 */
	private static double computePearson(double[] one, double[] two) {
		// Returns 0.0 when either group is empty; otherwise there are at least two data points to
		// correlate.
		if (one.length == 0 || two.length == 0) {
			return 0.0;
		}
        // Each value is paired with 1 if it came from one and 0 if from two. Example: one {0.8,
        // 0.6}, two {0.4} gives x {0.8, 0.6, 0.4}, y {1, 1, 0} and r of about 0.866.
        double[] data1 = ArrayUtils.addAll(one, two);

        double[] data2 = new double[data1.length];
		Arrays.fill(data2, 0, one.length, 1);

		PearsonsCorrelation corr = new PearsonsCorrelation();
		return corr.correlation(data1, data2);
	}

	/**
	 * Lazy view over testResults that maps each result to its answer sheet as it is iterated.
	 */
	public final Iterator<GradedSheet> getAnswerSheets() {
		return Iterators.transform(testResults.iterator(), new Function<TestResult, GradedSheet>() {
			@Override
			public GradedSheet apply(TestResult input) {
				return input.getAnswerSheet();
			}
		});
	}

	/**
	 * Does nothing when no answer sheet was selected. Otherwise it finds the old result by
	 * normalized id, takes its contribution out of every QuestionResult, scores the new sheet,
	 * restores id order and recomputes correlations. With no match, the new sheet is simply added.
	 */
	public final void replaceSheet(final GradedSheet origSheet, GradedSheet newSheet) {
		if (answerKey == null) {
			return;
		}
		final String key = ExamUtils.normalizeId(origSheet.getId());
		int index = Iterables.indexOf(testResults, new Predicate<TestResult>() {
            @Override
            public boolean apply(TestResult input) {
                return key.equals(ExamUtils.normalizeId(input.getId()));
            }
        });
		if (index != -1) {
			TestResult oldResult = testResults.remove(index);
			// Choice tallies are reversed from the stored raw answers, skipping null and "?", and
			// only for YES or NO outcomes, which are the ones whose letters were counted.
			String[] strings = oldResult.getAnswerSheet().getAnswers();
			for (int i = 0; i < questionResults.length; ++i) {
				QuestionResult qr = questionResults[i];
				AnswerOutcome result = oldResult.resultAt(i);
				if (result == AnswerOutcome.SKIP) {
					qr.skippedCount--;
					qr.skippedResults.remove(oldResult);
				} else if (result == AnswerOutcome.YES || result == AnswerOutcome.NO) {
					switch (result) {
					case YES:
						qr.correctCount--;
						qr.correctResults.remove(oldResult);
						break;
					case NO:
						qr.wrongCount--;
						qr.wrongResults.remove(oldResult);
						break;
					default:
						break;
					}

					String str = strings[i];
					if (!"?".equals(str) && str != null) {
						for (int j = 0; j < str.length(); ++j) {
							int idx = charToIndex(str.charAt(j));
							--qr.choiceCounts[idx];
						}
					}
				}
			}
		}
		scoreSheet(newSheet);
		// The new result is appended at the end by scoreSheet, so sorting by id restores the list
		// order.
		Collections.sort(testResults, new Comparator<TestResult>() {
			@Override
			public int compare(TestResult left, TestResult right) {
				return left.getId().compareTo(right.getId());
			}
		});

		computeCorrelations();
	}

	/**
	 * Replaces the bonus columns, rebuilds the scheme from the model, then refreshes each result's
	 * bonusPoints. Stored scores are left as they are; setScoringScheme is what recomputes them.
	 */
	public final void rescore(TestModel model, List<BonusColumn> weights) {
		this.weights = weights;
		scoringScheme = ExamUtils.buildScoreInfo(model);

		for (TestResult result : testResults) {
			computeWeights(result);
		}
	}
}

/*
 * Presents only the first questionCount questions of a wrapped sheet: answers, count and skipped
 * questions are cut to that limit, and other calls go to the wrapped sheet.
 */
package com.altevik.testgrader.model;

import java.util.Set;

/**
 * A wrapper for a {@link GradedSheet} instance that limits the
 * question count.
 */
public class QuestionLimitedSheet extends GradedSheetWrapper {
	private final int questionCount;

	public QuestionLimitedSheet(final GradedSheet sheet, final int questionCount) {
		super(sheet);
		this.questionCount = questionCount;
		// This check runs only when assertions are enabled.
		assert questionCount < sheet.getQuestionCount();
	}

	@Override
	public String[] getAnswers() {
		final String[] answers = new String[questionCount];
		// Builds a fresh array on each call; the delegate's array needs at least questionCount
		// entries, or arraycopy throws.
		System.arraycopy(super.getAnswers(), 0, answers, 0, questionCount);
		return answers;
	}

	@Override
	public final int getQuestionCount() {
		return questionCount;
	}

	@Override
	public int getNumberOfSkippedQuestions() {
		return super.countSkippedUpTo(questionCount);
	}

	@Override
	public Set<Integer> getSkippedQuesions() {
		return super.getSkippedQuestionsUpTo(questionCount);
	}

	@Override
	public final GradedSheet copy() {
		return new QuestionLimitedSheet(getDelegate().copy(), questionCount);
	}

}

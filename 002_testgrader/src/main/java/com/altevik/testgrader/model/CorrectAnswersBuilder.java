/*
 * Collects one answer-key builder per question number and builds a list with no gaps, from
 * question 0 to the highest number used.
 */
package com.altevik.testgrader.model;

import java.util.Arrays;
import java.util.TreeMap;

public final class CorrectAnswersBuilder {

	private final TreeMap<Integer, AnswerKeyBuilder> columns = new TreeMap<>();

	public final AnswerKeyBuilder keyAt(final int questionNumber) {
		AnswerKeyBuilder column = columns.get(questionNumber);
		if (column == null) {
			column = new AnswerKeyBuilder().setQuestionNumber(questionNumber);
			columns.put(questionNumber, column);
		}
		return column;
	}

	public final CorrectAnswers build() {
		if (columns.isEmpty()) {
			return null;
		}
		// With builders only for 0 and 3, length is 4 and keyAt creates fresh builders for 1 and
		// 2, adding them to the map.
		final int length = columns.lastKey() + 1;
		final AnswerKey[] answerKeys = new AnswerKey[length];
		for (int i = 0; i < length; i++) {
			answerKeys[i] = keyAt(i).build();
		}
		return new CorrectAnswers(Arrays.asList(answerKeys));
	}

}

/*
 * Read-only list of answer keys indexed by question position. The constructor copies the given
 * list, so later changes to that list do not show here, and iteration cannot remove entries.
 */
package com.altevik.testgrader.model;

import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Defines a set of correct answers for an exam.
 */
public final class CorrectAnswers implements AnswerKeyList {

	private final List<AnswerKey2> answerKeys;

	public CorrectAnswers(final List<AnswerKey2> answerKeys) {
		super();
		this.answerKeys = new ArrayList<>(answerKeys);
	}

	@Override
	public final AnswerKey2 get(final int questionIndex) {
		// Follows List.get, so an index outside 0 to size()-1 throws IndexOutOfBoundsException.
		return answerKeys.get(questionIndex);
	}

	@Override
	public final Iterator<AnswerKey2> iterator() {
		// Wrapped so that remove() on the returned iterator throws UnsupportedOperationException.
		return Iterators.unmodifiableIterator(answerKeys.iterator());
	}

	@Override
	public final boolean isEmpty() {
		if (answerKeys.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public final int size() {
		return answerKeys.size();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + answerKeys.hashCode();
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CorrectAnswers other = (CorrectAnswers) obj;
		// Two instances are equal when their key lists match in order, using each key's own
		// equals.
		if (!answerKeys.equals(other.answerKeys)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("CorrectAnswers [answerKeys=");
		builder.append(answerKeys);
		builder.append("]");
		return builder.toString();
	}

}

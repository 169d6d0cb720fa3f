/*
 * Forwards every GradedSheet call to a wrapped delegate so that subclasses can change selected
 * results. Setters and several readers are final and always go straight to the delegate. The
 * readers left overridable, such as getAnswers, getQuestionCount and the skipped-question methods,
 * are the ones subclasses replace. getNumberOfCompletedQuestions, hashCode and equals read through
 * these getters, so overrides carry into their results.
 */
package com.altevik.testgrader.model;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A base class to implement decorators for {@link GradedSheet} objects
 */
public class GradedSheetWrapper implements GradedSheet {

	private final GradedSheet delegate;

	public GradedSheetWrapper(final GradedSheet delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public String[] getAnswers() {
		return delegate.getAnswers();
	}

	@Override
	public int getQuestionCount() {
		return delegate.getQuestionCount();
	}

	/**
	 * Final and answered by the delegate, so a subclass that narrows getAnswers does not narrow
	 * this method.
	 */
	@Override
	public final String getAnswer(final int question) {
		return delegate.getAnswer(question);
	}

	@Override
	public BufferedImage getImageOfWrittenName() {
		return delegate.getImageOfWrittenName();
	}

	@Override
	public final void setImageOfWrittenName(final BufferedImage image) {
		delegate.setImageOfWrittenName(image);
	}

	@Override
	public IdBoxes getIdBoxes() {
		return delegate.getIdBoxes();
	}

	@Override
	public final void setIdBoxes(final IdBoxes idBoxes) {
		delegate.setIdBoxes(idBoxes);
	}

	@Override
	public AnswerSheetSource getSource() {
		return delegate.getSource();
	}

	@Override
	public String getStudentName() {
		return delegate.getStudentName();
	}

	@Override
	public int getNumberOfSkippedQuestions() {
		return delegate.getNumberOfSkippedQuestions();
	}

	@Override
	public final int countSkippedUpTo(final int limit) {
		return delegate.countSkippedUpTo(limit);
	}

	/**
	 * Read by the Load tab's "# Completed" column, as on {@link AnswerSheet}.
	 */
	public int getNumberOfCompletedQuestions() {
		// Uses the overridable getters: 40 questions with 3 skips give 37, and a subclass that
		// trims the count trims this result too.
		return getQuestionCount() - getNumberOfSkippedQuestions();
	}

	@Override
	public List<AnswerSheetError> getErrors() {
		return delegate.getErrors();
	}

	@Override
	public String getErrorDescr() {
		return delegate.getErrorDescr();
	}

	@Override
	public final boolean isComplete() {
		return delegate.isComplete();
	}

	@Override
	public final BufferedImage getFieldImage(final FieldKind field) {
		return delegate.getFieldImage(field);
	}

	@Override
	public final ScaledImage getFieldValue(final FieldKind field) {
		return delegate.getFieldValue(field);
	}

	@Override
	public Set<Integer> getSkippedQuesions() {
		return delegate.getSkippedQuesions();
	}

	@Override
	public final Set<Integer> getSkippedQuestionsUpTo(final int limit) {
		return delegate.getSkippedQuestionsUpTo(limit);
	}

	@Override
	public final void setFieldValue(final FieldKind field, final ScaledImage value) {
		delegate.setFieldValue(field, value);
	}

	@Override
	public final void setSource(final AnswerSheetSource source) {
		delegate.setSource(source);
	}

	@Override
	public final void setStudentName(final String name) {
		delegate.setStudentName(name);
	}

	@Override
	public final void setSheetState(final IdNamePair state) {
		delegate.setSheetState(state);
	}

	@Override
	public final GradedSheet withQuestionCount(final int max) {
		// The delegate builds the result from the wrapped sheet, not from this wrapper's
		// overrides.
		return delegate.withQuestionCount(max);
	}

	@Override
	public int getFormBarCodeValue() {
		return delegate.getFormBarCodeValue();
	}

	@Override
	public final void setFormBarCodeValue(final int barCode) {
		delegate.setFormBarCodeValue(barCode);
	}

	@Override
	public final AnswerSheet getAnswerSheet() {
		return delegate.getAnswerSheet();
	}

	@Override
	public GradedSheet copy() {
		// Returns a plain wrapper around a copy of the delegate; a subclass with its own fields
		// overrides this, or the copy loses them.
		return new GradedSheetWrapper(delegate.copy());
	}

	protected final GradedSheet getDelegate() {
		return delegate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same five values as equals, read through the getters.
		result = prime * result + Arrays.hashCode(getAnswers());
		result = prime * result + ((getErrors() == null) ? 0 : getErrors().hashCode());
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		result = prime * result + ((getSource() == null) ? 0 : getSource().hashCode());
		result = prime * result + ((getStudentName() == null) ? 0 : getStudentName().hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Any GradedSheet, not only a wrapper, can compare equal if id, student name, answers,
		// errors and source match. Images, id boxes and the bar code are not compared.
		if (!(obj instanceof GradedSheet)) {
			return false;
		}

		final GradedSheet other = (GradedSheet) obj;
		if (this.getId() == null) {
			if (other.getId() != null) {
				return false;
			}
		} else if (!this.getId().equals(other.getId())) {
			return false;
		}

		if (this.getStudentName() == null) {
			if (other.getStudentName() != null) {
				return false;
			}
		} else if (!this.getStudentName().equals(other.getStudentName())) {
			return false;
		}

		if (!Arrays.equals(this.getAnswers(), other.getAnswers())) {
			return false;
		}

		if (this.getErrors() == null) {
			if (other.getErrors() != null) {
				return false;
			}
		} else if (!this.getErrors().equals(other.getErrors())) {
			return false;
		}

		if (this.getSource() == null) {
			if (other.getSource() != null) {
				return false;
			}
		} else if (!this.getSource().equals(other.getSource())) {
			return false;
		}

		return true;
	}

}

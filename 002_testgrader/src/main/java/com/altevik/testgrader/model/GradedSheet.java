package com.altevik.testgrader.model;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

/**
 * Holds the student answer sheet data.
 * <p>
 * Conceptually, a sheet is a collection of answers with information on
 * errors encountered during processing.
 * </p>
 */
public interface GradedSheet {

	/**
	 * @return The student identifier.
	 */
	String getId();

	/**
	 * @return the parsed answers on the test.
	 */
	String[] getAnswers();

	/**
	 * @return The number of questions on the exam.
	 */
	int getQuestionCount();

	/**
	 * @return the answer to the {@code questionIndex}-th question
	 */
	String getAnswer(int questionIndex);

	/**
	 * @return a barcode value, as an integer.
	 */
	int getFormBarCodeValue();

	/**
	 * Sets the barcode.
	 *
	 * @param barCodeValue
	 *            A barcode, as an integer.
	 */
	void setFormBarCodeValue(int barCodeValue);

	/**
	 * @return An image with the written name from the graded sheet.
	 */
	BufferedImage getImageOfWrittenName();

	/**
	 * Sets the scanned written name image.
	 *
	 * @param writtenNameImage
	 *            The written name scan image.
	 */
	void setImageOfWrittenName(BufferedImage writtenNameImage);

	/**
	 * @return The id boxes of the sheet.
	 */
	IdBoxes getIdBoxes();

	/**
	 * Sets the parsed {@link IdBoxes}.
	 *
	 * @param idBoxes
	 *            the id boxes
	 */
	void setIdBoxes(IdBoxes idBoxes);

	/**
	 * @return information on where this sheet originated from.
	 */
	AnswerSheetSource getSource();

	/**
	 * Sets the source of this sheet.
	 *
	 * @param source
	 *            the source to set
	 */
	void setSource(AnswerSheetSource source);

	/**
	 * @return The student name.
	 */
	String getStudentName();

	/**
	 * Sets the name of the student to which this answer sheet belongs.
	 *
	 * @param studentName
	 */
	void setStudentName(String studentName);

	/**
	 * @return the number of questions skipped over.
	 */
	int getNumberOfSkippedQuestions();

	/**
	 * @param maxQuestions
	 * @return The number of skipped questions within the first {@code maxQuestions} questions.
	 */
	int countSkippedUpTo(int maxQuestions);

	/**
	 * @return The errors occurring when processing this sheet.
	 */
	List<AnswerSheetError> getErrors();

	/**
	 * @return a human readable summary of the errors occurring on this sheet.
	 */
	String getErrorDescr();

	/**
	 * @return whether this sheet is complete
	 */
	boolean isComplete();

	/**
	 * Sets the state of the sheet.
	 *
	 * @param sheetState
	 */
	void setSheetState(IdNamePair sheetState);

	/**
	 * Gets the field image.
	 *
	 * @param field
	 *            The field kind.
	 *
	 * @return the field image
	 */
	BufferedImage getFieldImage(FieldKind field);

	/**
	 * Gets the field value.
	 *
	 * @param field
	 *            The field kind.
	 *
	 * @return the field value
	 */
	ScaledImage getFieldValue(FieldKind field);

	/**
	 * Sets the field of a scan sheet to a new value.
	 *
	 * @param field
	 *            The field
	 * @param value
	 *            The new field value.
	 */
	void setFieldValue(FieldKind field, ScaledImage value);

	/**
	 * @return the skipped questions
	 */
	Set<Integer> getSkippedQuesions();

	/**
	 * @param maxQuestions
	 * @return The skipped questions within the first {@code maxQuestions} questions.
	 */
	Set<Integer> getSkippedQuestionsUpTo(int maxQuestions);

	/**
	 * @return the associated {@link AnswerSheet} instance.
	 */
	AnswerSheet getAnswerSheet();

	/**
	 * Limits the number of questions in the scan sheet to {@code max}.
	 *
	 * @param max
	 * @return a sheet with the given question count, possibly this instance
	 */
	GradedSheet withQuestionCount(int max);

	/**
	 * Creates a copy of this instance.
	 *
	 * @return a new instance including all data from this instance
	 */
	GradedSheet copy();

}

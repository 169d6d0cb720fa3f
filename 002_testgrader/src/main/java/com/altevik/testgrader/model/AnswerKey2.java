package com.altevik.testgrader.model;

import java.util.List;

/**
 * Information on the correct answers to a question.
 */
public interface AnswerKey2 {

	/**
	 * @return the question index
	 */
	int getIndex();

	/**
	 * @return the possible answers to the question
	 */
	List<String> getAnswerTexts();

	/**
	 * @return whether the question is ignored in grading
	 */
	boolean isIgnore();

	/**
	 * @return whether the question takes several circles
	 */
	boolean isMultiCircle();

	/**
	 * @param answerString
	 * @return whether the given answer is acceptable
	 */
	boolean accepts(String answerString);
}

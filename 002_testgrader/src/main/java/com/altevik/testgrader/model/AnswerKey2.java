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
	 * @return whether the question is a multiple choice question
	 */
	boolean isMultipleChoice();

	/**
	 * @return whether the question is skipped
	 */
	boolean isSkipped();

	/**
	 * @param answerString
	 * @return whether the given answer is acceptable
	 */
	boolean accepts(String answerString);
}

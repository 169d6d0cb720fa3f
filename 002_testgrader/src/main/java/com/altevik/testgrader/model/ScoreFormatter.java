package com.altevik.testgrader.model;

/**
 * Used to convert a numeric score into a letter grade.
 */
public interface ScoreFormatter {

	/**
	 * Calculates the letter grade for a given score.
	 *
	 * @param score
	 *            The score.
	 *
	 * @return The letter grade corresponding to the score.
	 */
	String format(double score);

	LetterGrade[] getColumns();

}

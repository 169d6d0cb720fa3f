package com.altevik.testgrader.grading;

/**
 * Describes the way a scoring value should be computed.
 * 
 */
public enum ScoringMode {
	/**
	 * All scored questions share equal value, adding up to 100 percent.
	 */
	UNIFORM_100_PCT,
	/**
	 * Scoring groups were defined or adjusted by the user.
	 */
	USER_DEFINED
}

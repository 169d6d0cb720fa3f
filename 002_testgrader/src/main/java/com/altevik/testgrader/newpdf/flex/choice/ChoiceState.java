/*
 * The overall state of a row, which BubbleDrawerFactory turns into a blank, check or cross text
 * mark.
 */
package com.altevik.testgrader.newpdf.flex.choice;

public enum ChoiceState {
	NONE,
	YES,
	NO
}

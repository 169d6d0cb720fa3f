package com.altevik.testgrader.ui.table;

/**
 * Turns a column's numeric value into the text shown in its cells.
 */
public interface ValueFormatter {
	String format(double value);
}

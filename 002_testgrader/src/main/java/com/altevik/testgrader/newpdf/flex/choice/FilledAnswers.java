/*
 * Holds the choice labels and a map from row number to BubbleRow for a whole sheet. The map is
 * stored and returned as given, and its iteration order sets the order in which toString lists the
 * rows.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import java.util.Arrays;
import java.util.Map;

/* Represents an entire set of filled bubbles. */
public final class FilledAnswers {

	private final String[] choices;
	private final Map<Integer, BubbleRow> rows;
	
	
	public FilledAnswers(final String[] choices,
			final Map<Integer, BubbleRow> rows)
	{
		this.choices = choices;
		this.rows = rows;
	}
	

	public final Map<Integer, BubbleRow> getRows()
	{
		return this.rows;
	}

	/**
	 * Returns null when no row was stored under that number, as Map.get does.
	 */
	public final BubbleRow getRow(final int rowNumber)
	{
		return this.rows.get(rowNumber);
	}
	
	/**
	 * Example: choices [A, B] with rows 1 = "01,YES" and 2 = "10" give "FilledAnswers [choices=[A,
	 * B], filledAnswers=1:01,YES,2:10]".
	 */
	@Override
	public final String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("FilledAnswers [choices=");
		sb.append(Arrays.toString(this.choices));
		sb.append(", filledAnswers=");
		boolean first = true;
		for (final Map.Entry<Integer, BubbleRow> filledAnswer : rows.entrySet()) {
			if (first) {
				first = false;
			} else {
				sb.append(',');
			}
			sb.append(filledAnswer.getKey());
			sb.append(':');
			sb.append(filledAnswer.getValue());
		}
		sb.append("]");
		return sb.toString();
	}
	
}

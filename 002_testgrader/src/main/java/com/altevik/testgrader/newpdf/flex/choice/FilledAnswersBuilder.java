/*
 * Collects rows keyed by row number in a TreeMap, so the built FilledAnswers lists them in
 * ascending number order. Rows made from chosen labels all go through one shared BubbleRowBuilder,
 * and each of them is copied when built.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class FilledAnswersBuilder {

	private final String[] choices;
	private final Map<Integer, BubbleRow> rows = new TreeMap<Integer, BubbleRow>();

	private final BubbleRowBuilder rowBuilder;


	public FilledAnswersBuilder(final String[] choices)
	{
		this.choices = choices;
		this.rowBuilder = new BubbleRowBuilder(choices);
	}


	/**
	 * Putting a row under a number that is already used replaces the earlier row.
	 */
	public final FilledAnswersBuilder addRowFromChoices(final int rowIndex,
			final Set<String> chosen)
	{
		final BubbleRow row = this.rowBuilder.markFilled(chosen).build();
		this.rows.put(rowIndex, row);
		return this;
	}

	public final FilledAnswersBuilder addRow(final int rowIndex, final BubbleRow row)
	{
		this.rows.put(rowIndex, row);
		return this;
	}

	/**
	 * The builder's own map is passed on rather than a copy, so rows added after build also appear
	 * in the result.
	 */
	public final FilledAnswers build()
	{
		return new FilledAnswers(this.choices, this.rows);
	}

}

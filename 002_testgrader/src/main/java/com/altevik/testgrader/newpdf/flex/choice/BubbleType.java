/*
 * Bubble drawing kinds, each with a one-character symbol that BubbleRow.toString uses to encode a
 * row.
 */
package com.altevik.testgrader.newpdf.flex.choice;

public enum BubbleType {
	NONE('_'),
	EMPTY_CIRCLE('0'),
	FILLED_CIRCLE('1'),
	DOUGHNUT('d'),
	CROSS_OUT('x');
	
	private final char symbol;
	
	private BubbleType(final char symbol)
	{
		this.symbol = symbol;
	}

	public final char getSymbol()
	{
		return symbol;
	}
	
}

package com.altevik.testgrader.ui.table;

import java.text.DecimalFormat;

/**
 * Shows a fraction as a percentage number with the given minimum and maximum number of fraction
 * digits: with 1 and 3, 0.1 as "10.0" and 1/3 as "33.333".
 */
public final class ColumnFormat implements ValueFormatter {
	private final DecimalFormat format = new DecimalFormat("0");

	public ColumnFormat(int minFractionDigits, int maxFractionDigits) {
		format.setMinimumFractionDigits(minFractionDigits);
		format.setMaximumFractionDigits(maxFractionDigits);
	}

	@Override
	public final String format(double value) {
		return format.format(value * 100);
	}
}

package com.altevik.testgrader.ui.table;

import java.text.DecimalFormat;

/**
 * A decimal format with the given minimum and maximum number of fraction digits.
 */
public final class ColumnFormat implements ValueFormatter {
	private final DecimalFormat format = new DecimalFormat("0");

	public ColumnFormat(int minFractionDigits, int maxFractionDigits) {
		format.setMinimumFractionDigits(minFractionDigits);
		format.setMaximumFractionDigits(maxFractionDigits);
	}

	@Override
	public final String format(double value) {
		return format.format(value);
	}
}

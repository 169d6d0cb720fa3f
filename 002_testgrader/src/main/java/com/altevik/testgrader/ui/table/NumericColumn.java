package com.altevik.testgrader.ui.table;

/**
 * The integer value of a column. By default it reads the named property of the row.
 */
public class NumericColumn {
	private final String propertyName;

	public NumericColumn(String propertyName) {
		this.propertyName = propertyName;
	}

	public int getIntValue(Object element) {
		return ((Number) TableHelper.getValue(element, propertyName)).intValue();
	}

	final String getPropertyName() {
		return propertyName;
	}
}

package com.altevik.testgrader.ui.table;

/**
 * Title and property of a percent column, added with TableHelper.addPercentColumn.
 */
public final class PercentColumn {
	private final String title;
	private final String propertyName;

	public PercentColumn(String title, String propertyName) {
		this.title = title;
		this.propertyName = propertyName;
	}

	public final String getTitle() {
		return title;
	}

	public final String getPropertyName() {
		return propertyName;
	}
}

package com.altevik.testgrader.ui.table;

import org.eclipse.swt.widgets.TableColumn;

/**
 * Sets a column's width once TableHelper.applyColumnWidths has measured its content.
 */
public class ColumnWidthHandler {
	public void resizeColumn(TableColumn col, int maxColWidth) {
		col.setWidth(maxColWidth);
	}
}

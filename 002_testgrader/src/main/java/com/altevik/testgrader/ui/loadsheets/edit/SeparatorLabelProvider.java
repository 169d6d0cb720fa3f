/*
 * Label provider for group separator columns, showing a vertical bar in every cell.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import org.eclipse.jface.viewers.ColumnLabelProvider;

final class SeparatorLabelProvider extends ColumnLabelProvider {
	/**
	 * @see ColumnLabelProvider#getText(Object)
	 */
	@Override
	public final String getText( Object arg0 ) { return "|"; }
}

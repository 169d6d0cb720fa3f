package com.altevik.testgrader.ui.loadsheets.edit;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Labels of the answers grid's columns that have no label provider of their own: the columns
 * that only host the clear-row buttons stay empty.
 */
final class AnswerTableLabelProvider extends ColumnLabelProvider {
	@Override
	public final String getText(Object element) {
		return null;
	}
}

/*
 * Labels one choice cell of the answers grid with a checked or empty box character, using the same
 * test as the editing support. It colours the cell white on the highlight colour while the dialog
 * reports the question as unchecked.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.ui.lookup.AnswerTableRow;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Shows one choice of a question as a check box, highlighted while the question has an
 * unreviewed error.
 */
final class AnswerStatusLabelProvider extends ColumnLabelProvider {
	private final AnswerSheetEditDialog dialog;
	private final EditTableResources images;
	private final String choice;
	private final int group;

	AnswerStatusLabelProvider(AnswerSheetEditDialog dialog, EditTableResources images, String choice, int group) {
		this.dialog = dialog;
		this.images = images;
		this.choice = choice;
		this.group = group;
	}

	@Override
	public final String getText(Object element) {
		AnswerTableItem item = ((AnswerTableRow) element).getItem(group);
		if (item == null) {
			// This row has no item in this group, so the cell stays empty.
			return null;
		}
		return AnswerChoiceEditingSupport.hasChoice(item, choice) ? "\u2611" : "\u2610";
	}

	@Override
	public final Color getForeground(Object element) {
		// Null keeps the table's default colours.
		return isUnchecked(element) ? Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) : null;
	}

	@Override
	public final Color getBackground(Object element) {
		return isUnchecked(element) ? images.getHighlightColor() : null;
	}

	private boolean isUnchecked(Object element) {
		AnswerTableItem item = ((AnswerTableRow) element).getItem(group);
		// Cells with no item are never highlighted.
		return item != null
				&& dialog.answerStatus(item.getQuestionIndex()) == AnswerSheetEditDialog.ReviewState.UNCHECKED;
	}
}

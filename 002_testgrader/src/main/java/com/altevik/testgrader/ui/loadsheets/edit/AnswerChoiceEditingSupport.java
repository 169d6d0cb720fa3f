/*
 * Lets the check box cell for one choice label in one column group add that letter to, or remove
 * it from, the question's answer. The answer is rebuilt from the key's labels.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.ui.lookup.AnswerTableRow;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles one choice letter of a question's answer. The answer then holds the checked choices in
 * label order.
 */
final class AnswerChoiceEditingSupport extends EditingSupport {
	private final AnswerSheetEditDialog dialog;
	private final CheckboxCellEditor editor;
	private final String choice;
	private final int group;

	AnswerChoiceEditingSupport(AnswerSheetEditDialog dialog, TableViewer viewer, CheckboxCellEditor editor,
			String choice, int group) {
		super(viewer);
		this.dialog = dialog;
		this.editor = editor;
		this.choice = choice;
		this.group = group;
	}

	/**
	 * A substring test that ignores case, so the answer "ac" has choice "A".
	 */
	static boolean hasChoice(AnswerTableItem item, String choice) {
		return item.getAnswer().toUpperCase().contains(choice.toUpperCase());
	}

	@Override
	protected final CellEditor getCellEditor(Object element) {
		return editor;
	}

	@Override
	protected final boolean canEdit(Object element) {
		// Rows past the end of a shorter answer table have no item in this group and cannot be
		// edited.
		return ((AnswerTableRow) element).getItem(group) != null;
	}

	@Override
	protected final Object getValue(Object element) {
		return Boolean.valueOf(hasChoice(((AnswerTableRow) element).getItem(group), choice));
	}

	@Override
	protected final void setValue(Object element, Object value) {
		AnswerTableItem item = ((AnswerTableRow) element).getItem(group);
		StringBuilder answer = new StringBuilder();
		for (String label : dialog.getAnswerKey().getChoiceLabels()) {
			// The edited label takes the check box value, and every other label keeps whether the
			// old answer had it. With labels A to D, answer "C" and A checked, the result is "AC".
			// Characters that are not labels, such as a trailing "?", are dropped.
			if (label.equals(choice) ? ((Boolean) value).booleanValue() : hasChoice(item, label)) {
				answer.append(label.toUpperCase());
			}
		}
		// Only a real change is stored, since setAnswer posts an event and the dialog resyncs the
		// question's state.
		if (!answer.toString().equals(item.getAnswer())) {
			item.setAnswer(answer.toString());
			getViewer().update(element, null);
			dialog.syncQuestionState(item.getQuestionIndex());
		}
	}
}

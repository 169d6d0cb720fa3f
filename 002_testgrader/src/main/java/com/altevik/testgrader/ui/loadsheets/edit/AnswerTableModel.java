package com.altevik.testgrader.ui.loadsheets.edit;

import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.lookup.AnswerTableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The rows of the answers grid. Each answer table of the sheet is one group of columns, and row r
 * of the grid holds row r of every answer table, as on the printed sheet.
 */
public final class AnswerTableModel {
	private final List<AnswerTableItem> items = new ArrayList<>();
	private final List<AnswerTableRow> rows = new ArrayList<>();
	private final int groupCount;

	/**
	 * @param hasQuestion tells which question indexes the answer tables' rows hold
	 * @param rowsPerTable the number of rows of each answer table
	 */
	public AnswerTableModel(TestModel settings, GradedSheet sheet, Predicate<Integer> hasQuestion, int[] rowsPerTable,
			EventBus eventBus) {
		groupCount = rowsPerTable.length;
		String[] answers = sheet.getAnswers();
		int firstQuestion = 0;
		for (int group = 0; group < groupCount; group++) {
			for (int row = 0; row < rowsPerTable[group]; row++) {
				int question = firstQuestion + row;
				if (!hasQuestion.test(question)) {
					continue;
				}
				AnswerTableItem item = new AnswerTableItem(question,
						question < answers.length ? Strings.nullToEmpty(answers[question]) : "", eventBus);
				items.add(item);
				while (rows.size() <= row) {
					rows.add(new AnswerTableRow(groupCount));
				}
				rows.get(row).setItem(group, item);
			}
			firstQuestion += rowsPerTable[group];
		}
	}

	/**
	 * @return the items in question order
	 */
	public final List<AnswerTableItem> getItems() {
		return items;
	}

	public final List<AnswerTableRow> getRows() {
		return rows;
	}

	public final AnswerTableRow getRow(int index) {
		return rows.get(index);
	}

	public final int getGroupCount() {
		return groupCount;
	}
}

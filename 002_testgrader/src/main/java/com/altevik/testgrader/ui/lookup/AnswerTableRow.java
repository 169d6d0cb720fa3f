package com.altevik.testgrader.ui.lookup;

import com.altevik.testgrader.ui.loadsheets.edit.AnswerTableItem;

/**
 * One row of the answers grid: at most one answer item per answer table (group).
 */
public final class AnswerTableRow {
	private final AnswerTableItem[] items;

	public AnswerTableRow(int groupCount) {
		items = new AnswerTableItem[groupCount];
	}

	/**
	 * @return the item of the group, or null when that answer table has no question in this row
	 */
	public final AnswerTableItem getItem(int group) {
		return items[group];
	}

	public final void setItem(int group, AnswerTableItem item) {
		items[group] = item;
	}
}

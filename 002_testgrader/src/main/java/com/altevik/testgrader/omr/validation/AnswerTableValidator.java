/*
 * Collects the column and choice counts of answer tables by index and turns them into fatal
 * AnswerTables errors. addTable records shapes in a TreeMap, so validate walks them in ascending
 * index order. If every shape has the same counts, validate adds one error for that shared shape;
 * otherwise it adds one error per table. Nothing is added when no table was recorded.
 */
package com.altevik.testgrader.omr.validation;

import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.ui.app.time.ClockCheck;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AnswerTableValidator {
	/**
	 * Stays null until the first addTable call; a repeated index replaces the earlier shape.
	 */
	private Map<Integer, TableShape> shapes = null;

	public final void addTable(int idx, int columns, int choices) {
		if(shapes == null) {
			this.shapes = new TreeMap<Integer, TableShape>();
		}
		shapes.put(idx, new TableShape(idx, columns, choices));
	}

	public final void validate(List<AnswerSheetError> errors) {
		if(shapes == null) {
			return;
		}

		TableShape last = null;
		boolean allMatch = true;
		// Each shape is compared only with the first one, and the loop stops at the first
		// mismatch.
		for(final TableShape t : shapes.values()) {
			if(last == null) {
				last = t;
			}
			else {
				if(!last.matches(t)) {
					allMatch = false;
					break;
				}
			}
		}
		// When all tables share one shape it is reported once, otherwise per table.
		final TableShape common = allMatch ? last : null;
		if(common != null) {
			final String message = String.format("Expecting %d choices per question, but got %d choices per question.", common.getChoices(), common.getColumns());
			errors.add(new ClockCheck()
					.setType(AnswerSheetError.ErrorType.AnswerTables)
					.setSeverity(AnswerSheetError.ErrorSeverity.Fatal)
					.setMessage("IMPORTANT! " + message)
					.build());

		} else {
			for(final TableShape s : shapes.values()) {
				// Table indexes are shown one-based, so index 0 appears as table 1.
				final String msg = String.format("For answer tables %d: expecting %d columns, but got %d columns.", s.getTableIndex() + 1, s.getChoices(), s.getColumns());
				errors.add(new ClockCheck()
						.setType(AnswerSheetError.ErrorType.AnswerTables)
						.setSeverity(AnswerSheetError.ErrorSeverity.Fatal)
						.setMessage("IMPORTANT! " + msg)
						.build());
			}

		}


	}

	static final class TableShape {
		private final int tableIndex;

		private final int columns;
		private final int choices;

		public TableShape(int idx, int columns, int choices) {
			this.tableIndex = idx;
			this.columns = columns;
			this.choices = choices;
		}

		public final int getTableIndex() {
			return tableIndex;
		}

		public final int getColumns() {
			return columns;
		}

		public final int getChoices() {
			return choices;
		}

		public final boolean matches(TableShape r) {
			return columns == r.columns &&
					choices == r.choices;
		}
	}
}

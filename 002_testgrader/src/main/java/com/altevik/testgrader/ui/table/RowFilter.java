package com.altevik.testgrader.ui.table;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.ui.app.support.ErrorFilter;

/**
 * Finds the answer sheet of a table row and tells whether the row shows a sheet with unresolved
 * errors.
 */
public abstract class RowFilter {

	public abstract GradedSheet asRow(Object element);

	public final GradedSheet getSheet(Object element) {
		return asRow(element);
	}

	public final Result evaluate(Object element) {
		return new Result(new ErrorFilter(ModelController.getModel()).matches(asRow(element)));
	}

	public static final class Result {
		private final boolean matched;

		Result(boolean matched) {
			this.matched = matched;
		}

		public final boolean matched() {
			return matched;
		}
	}
}

package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetRegistry;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.ids.StudentIdError;

/**
 * Refuses an edited sheet whose id is empty, malformed, or already taken by another loaded sheet.
 */
public final class AnswerSheetIdValidator {
	private final AnswerSheetRegistry registry;
	private final GradedSheet original;
	private final AnswerSheetDefinition definition;

	/**
	 * @param original the sheet being edited, whose own id stays allowed; null for a new sheet
	 */
	public AnswerSheetIdValidator(AnswerSheetRegistry registry, GradedSheet original, AnswerSheetDefinition definition) {
		this.registry = registry;
		this.original = original;
		this.definition = definition;
	}

	public final void save(GradedSheet sheet) throws UiIOException {
		String id = sheet.getId();
		StudentIdError error = ExamUtils.studentIdError(definition, new IdNamePair(id, sheet.getStudentName()));
		if (error != null) {
			throw new UiIOException(error.getMessage() + ".");
		}
		if (registry.contains(id) && (original == null || !ExamUtils.sameId(id, original.getId()))) {
			throw new UiIOException("Student Id " + id + " is already used by another answer sheet.");
		}
	}
}

/*
 * Holds, in final fields, one batch item: the answer sheet definition, the file to read, a
 * page-index filter given to the PDF page extractor, and user data carried through to the
 * listener.
 */
package com.altevik.testgrader.omr.batch;

import com.google.common.base.Predicate;
import com.altevik.testgrader.model.AnswerSheetDefinition;

import java.io.File;

public final class FileInput {
	private final AnswerSheetDefinition settings;
	private final File file;
	private final Predicate<Integer> filter;
	private final Object userData;

	public FileInput(AnswerSheetDefinition settings, File file, Predicate<Integer> filter, Object userData) {
		this.settings = settings;
		this.file = file;
		this.filter = filter;
		this.userData = userData;
	}

	public final AnswerSheetDefinition getSettings() {
		return this.settings;
	}

	public final File getFile() {
		return this.file;
	}

	public final Predicate<Integer> getFilter() {
		return this.filter;
	}

	public final Object getUserData() {
		return this.userData;
	}
}

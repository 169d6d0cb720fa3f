/*
 * Collects the files of one batch before submit; the items list is package-visible so that
 * BatchTask reads it directly.
 */
package com.altevik.testgrader.omr.batch;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.pdf.tools.PdfDocumentUtils;

import java.io.File;
import java.util.List;

public final class ImageBatch {
	final List<FileInput> items = Lists.newArrayList();

	public final void add(AnswerSheetDefinition settings, File file, Predicate<Integer> filter, Object userData) {
		FileInput source = new FileInput(settings, file, filter, userData);
		this.items.add(source);
	}

	public final void add(AnswerSheetDefinition settings, File file) {
		// Accepts every page and attaches no user data.
		add(settings, file, Predicates.alwaysTrue(), null);
	}

	/**
	 * Counts one page per image file and the full page count per PDF, ignoring each item's filter;
	 * for example, two images and a 10-page PDF give 12.
	 */
	public final int countPages() {
		int count = 0;
		for (FileInput i : this.items) {
			if (FileHelper.isPdfFile(i.getFile())) {
				count += PdfDocumentUtils.countPages(i.getFile());
			}
			else {
				count++;
			}
		}
		return count;
	}
}

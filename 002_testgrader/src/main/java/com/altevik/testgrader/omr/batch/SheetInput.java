/*
 * Carries one page image and its context from FileTask to SheetTask. The dpi argument is not
 * stored, and SheetProcessor.process derives dpi itself.
 */
package com.altevik.testgrader.omr.batch;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetSource;

import java.awt.Point;
import java.awt.image.BufferedImage;

public final class SheetInput {
	private final AnswerSheetDefinition settings;

	/**
	 * Not final, so that clearImage can drop the reference once processing ends and the page image
	 * can be garbage-collected sooner.
	 */
	private BufferedImage image;

	private final AnswerSheetSource source;

	private final Object userData;

	public SheetInput(AnswerSheetDefinition settings, BufferedImage image, Point dpi, AnswerSheetSource source, Object userData) {
		this.settings = settings;
		this.image = image;
		this.source = source;
		this.userData = userData;
	}

	public final AnswerSheetDefinition getSettings() {
		return this.settings;
	}

	public final BufferedImage getImage() {
		return this.image;
	}

	public final AnswerSheetSource getSource() {
		return this.source;
	}

	public final Object getUserData() {
		return this.userData;
	}

	public final void clearImage() {
		this.image = null;
	}
}

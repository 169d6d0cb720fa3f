/*
 * Checked exception that records which sheet element type a failure belongs to, and wraps the
 * underlying exception as its cause.
 */
package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.model.sheetelements.SheetElementType;

public final class ValidationException extends Exception {
	private final SheetElementType file;

	public ValidationException(SheetElementType file, Exception e) {
		super(e);
		this.file = file;
	}

	public final SheetElementType getFile() {
		return this.file;
	}

	public final synchronized Exception getCauseException() {
		// The cast holds for the cause set by the constructor, which only accepts an Exception.
		return (Exception) super.getCause();
	}

	@Override
	public final Throwable getCause() {
		// Routed through getCauseException so both methods return the same value.
		return getCauseException();
	}
}

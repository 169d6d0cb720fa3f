/*
 * Holds the outcome of a font validation: an error for failures or unsupported fonts and a warning
 * for fonts that were skipped for a later supported one; either may be null.
 */
package com.altevik.testgrader.ui.format;

public final class ContentValidationResult {
	final ValidationException error;
	final ValidationException warning;

	public ContentValidationResult(ValidationException error, ValidationException warning) {
		this.error = error;
		this.warning = warning;
	}

	public final ValidationException getError() {
		return this.error;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("ContentValidationResult [error=").append(this.error).append(", warning=").append(this.warning)
				.append("]");
		return sb.toString();
	}
}

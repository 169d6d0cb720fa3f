/*
 * Pairs a font's display label with whether it is a PDF font or a TrueType one, rendered by
 * toString as the label plus "(PDF)" or "(TrueType)".
 */
package com.altevik.testgrader.ui.format;

final class FontLabel {
	private final String label;
	private final boolean pdf;

	public FontLabel(String label, boolean pdf) {
		this.label = label;
		this.pdf = pdf;
	}

	public final String getLabel() {
		return this.label;
	}

	public final boolean isPdf() {
		return this.pdf;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(this.label).append("  (").append(this.pdf ? "PDF" : "TrueType").append(")");

		return sb.toString();
	}
}

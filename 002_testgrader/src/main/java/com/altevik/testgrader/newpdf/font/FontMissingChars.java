/*
 * For one PDF font, collects the distinct strings it failed to encode, so that a report can list
 * them.
 */
package com.altevik.testgrader.newpdf.font;

import java.util.Set;
import java.util.TreeSet;

import org.apache.pdfbox.pdmodel.font.PDFont;

public final class FontMissingChars {

	private final PDFont	font;
	/**
	 * The TreeSet drops duplicates and sorts the strings, so getChars returns each missing string
	 * once, in natural order.
	 */
	private Set<String>	chars	= new TreeSet<String>();

	public FontMissingChars(final PDFont font) {
		this.font = font;
	}

	public final PDFont getFont() {
		return this.font;
	}

	public final String[] getChars() {
		final String[] array = new String[this.chars.size()];
		return this.chars.toArray(array);
	}

	public final void addChar(final String sub) {
		this.chars.add(sub);
	}
}

/*
 * Carries a sorted, de-duplicated set of font names that could not be found. buildMessage lists
 * them, and getMessage adds advice after that list. Both return empty text when the set is empty.
 */
package com.altevik.testgrader.newpdf.font;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class MissingFontsException extends IOException {
	private final Set<String>	fontNames;

	public MissingFontsException(final Collection<String> fontNames) {
		// Null input gives an empty set; otherwise the names are copied, sorted and de-duplicated,
		// so ["B","A","B"] becomes [A, B].
		this.fontNames = new TreeSet<String>(fontNames == null ? Collections.emptyList() : fontNames);
	}

	public final Set<String> getFontNames() {
		return this.fontNames;
	}

	@Override
	public final String getMessage() {
		if (this.fontNames.isEmpty()) {
			return "";
		}
		return buildMessage() + "\n\nPlease add missing fonts, or update your style definition to use different fonts.";
	}

	public final String buildMessage() {
		if (this.fontNames.isEmpty()) {
			return "";
		}
		return "Unable to find the following fonts on your system:\n\n" + String.join("\n", this.fontNames);
	}
}

/*
 * Sorts the font family names used by a format, and by each of its typed formats, into two sorted
 * sets by whether a supported family follows them in their fallback list. collectFonts may be
 * called for many formats on one collector, so the sets build up across calls. FontValidator reads
 * both sets after collection to build its error and warning.
 */
package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.formats.OwnedFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class FontCollector {
	private final FontValidator validator;
	/**
	 * TreeSet keeps names sorted and drops duplicates across all collected formats.
	 */
	private final Set<String> unsupportedFonts = new TreeSet<String>();
	private final Set<String> invalidFonts = new TreeSet<String>();

	public FontCollector() {
		this(new FontValidator());
	}

	private FontCollector(FontValidator fval) {
		this.validator = fval;
	}

	public final void collectFonts(Format f) {
		collectFamily(f.getFontFormat());
		Map<String, OwnedFormat> tagCan = f.getTypedFormats();
		// With no typed formats, only the format's own font is checked.
		if ((tagCan == null) || (tagCan.isEmpty())) {
			return;
		}

		for (OwnedFormat css : tagCan.values()) {
			if (null != css) {
				collectFamily(css.getFontFormat());
			}
		}
	}

	// Families tried before a supported one are collected in invalidFonts;
	// if no family is supported, all of them go to unsupportedFonts.
	private void collectFamily(FontFormat f) {
		if (f == null) {
			return;
		}
		
		boolean supportFound = false;
		// Created only on the first unsupported name, so it stays null when the first family is
		// supported or the list is empty.
		List<String> failed = null;
		for (String fam : f.getFontNames()) {
			if (this.validator.isFontSupported(fam)) {
				supportFound = true;
				break;
			}
			if (failed == null) {
				failed = new ArrayList<>();
			}
			failed.add(fam);
		}
		
		// Example: names Foo, Arial with only Arial supported puts Foo in invalidFonts, while Foo,
		// Bar with neither supported puts both in unsupportedFonts.
		if (failed != null) {
			(supportFound ? invalidFonts : unsupportedFonts).addAll(failed);
		}
	}

	public final Set<String> getUnsupportedFonts() {
		return this.unsupportedFonts;
	}

	public final Set<String> getInvalidFonts() {
		return this.invalidFonts;
	}
}

package com.altevik.testgrader.pdfcontent;

import com.altevik.testgrader.util.EnumLookup;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses font style from string.
 * 
 */
public final class FontStyleParser {
	private static final EnumLookup<FontStyle> styles;
	
	static {
		EnumLookup<FontStyle> c = new EnumLookup<>(FontStyle.class);
		// Adds extra spellings besides those EnumLookup already resolves.
		c.register("normal", FontStyle.REGULAR);
		c.register("bold-italic", FontStyle.BOLD_ITALIC);
		styles = c;
	}
	
	/**
	 * Parses the given style string and returns the corresponding font style enumeration.
	 * @param style
	 * @return the font style enumeration
	 */
	public static FontStyle parse(String style) {
		// The input is trimmed before lookup; a null style stays null after trimming.
		return styles.find(StringUtils.trim(style));
	}
}

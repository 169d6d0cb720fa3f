package com.altevik.testgrader.pdfcontent;

import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.util.EnumLookup;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Resolves font names as given in a comma delimited list.
 * 
 */
public final class FontNameResolver {
	private static final EnumLookup<FontFamily> names;
	
	static {
		EnumLookup<FontFamily> c = new EnumLookup<>(FontFamily.class);
		// Adds "zapf" as an extra name for ZapfDingbats, alongside the names EnumLookup already
		// resolves.
		c.register("zapf", FontFamily.ZapfDingbats);
		names = c;
	}
	
	/**
	 * Parses the given string which contains font names separated by comma
	 * character. Returns an string array of font names after parsing.
	 * @param text
	 * @return parsed font names
	 */
	public static String[] parseFontNames(String text) {
		String[] names = StringUtils.split(text, ',');
		for (int i = 0; i < names.length; i++) {
			// Whitespace is trimmed first, then double quotes. So ' "zapf" ' becomes
			// "ZapfDingbats", while unknown names are kept as written.
			String name = StringUtils.strip(StringUtils.trimToEmpty(names[i]), "\"");
			FontFamily c = FontNameResolver.names.find(name);
			if (c != null) {
				name = c.name();
			}
			names[i] = name;
		}
		// Remove all empty values
		names = (String[]) ArrayUtils.removeAllOccurences(names, "");
		return names;
	}
}

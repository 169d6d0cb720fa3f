package com.altevik.testgrader.newpdf.parse;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper to parse opening and closing tag-sequences.
 *
 */
public class TagParser {

	/**
	 * Normalize the tagName to a common form for parsing. Normalization currently includes trimming whitespace and converting it to lowercase.
	 */
	public static String normalizeTagName(final String tagName) {
		// Null normalizes to an empty name rather than failing.
		if (tagName == null) {
			return "";
		}
		return tagName.trim().toLowerCase();
	}

	/**
	 * Parses contents from an opening or closing tag.
	 * @param tagContent the raw tag text including the '<' and '>' symbols
	 * @param offset the position of the tag text
	 */
	public static TagContent parseTag(final String tagContent, final int offset) {
		// These checks run only with assertions enabled.
		assert StringUtils.isNotBlank(tagContent);
		assert tagContent.charAt(0) == '<' && tagContent.charAt(tagContent.length() - 1) == '>';

		// "<b>" at offset 10 gives content "b" with contentOffset 11, and "</b>" gives content "b"
		// with contentOffset 12. Attributes and spaces stay in the content, and "<>" gives empty
		// content.
		final boolean isStartTag = tagContent.charAt(1) != '/';
		int pos = isStartTag ? 1 : 2;
		String content = tagContent.substring(pos, tagContent.length() - 1);

		return new TagContent(tagContent, content, offset, offset + pos, isStartTag);
	}

}

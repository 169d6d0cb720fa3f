package com.altevik.testgrader.newpdf.parse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public final class EntityDecoder {
	/**
	 * Matches "&", one to six non-whitespace characters, then ";", for example "&#x41;".
	 */
	private static final Pattern ENTITY_PATTERN = Pattern.compile("&\\S{1,6};");

	/**
	 * Runs after unescapeHtml4, so it sees what that pass leaves behind. For example, "&amp;lt;"
	 * becomes "&lt;" there and "<" here.
	 */
	public static String decode(final String source) {
		// First unescape standard HTML entities
		final String unescapedHtml = StringEscapeUtils.unescapeHtml4(source);

		// Check if any custom entities exist
		final Matcher matcher = ENTITY_PATTERN.matcher(unescapedHtml);
		if (!matcher.find()) {
			return unescapedHtml; // No custom entities found
		}

		// Replace any custom entities
		final StringBuffer sb = new StringBuffer();
		do {
			final String entity = matcher.group();

			// Get replacement based on entity type
			final String replacement = entity.charAt(1) == '#' ? decodeNumeric(entity)
					: switch (entity) {
					case "&lt;" -> "<";
					case "&gt;" -> ">";
					case "&amp;" -> "&";
					case "&quot;" -> "\"";
					case "&apos;" -> "'";
					// Unknown names are left unchanged.
					default -> entity;
					};

			// quoteReplacement keeps "$" or "\" in a replacement literal.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		} while (matcher.find());
		matcher.appendTail(sb);

		return sb.toString();
	}

	/**
	 * "&#65;" and "&#x41;" both give "A". An empty or unparsable number returns the entity
	 * unchanged.
	 */
	private static String decodeNumeric(final String entity) {
		// Strip ampersand, hash, and semicolon
		String numericPart = entity.substring(2, entity.length() - 1);

		if (numericPart.isEmpty()) {
			return entity;
		}

		// Determine if numeric is hex or decimal
		int radix = 10;
		final char firstChar = numericPart.charAt(0);

		if (firstChar == 'x' || firstChar == 'X') {
			radix = 16;
			numericPart = numericPart.substring(1);
		}

		try {
			// Parse the numeric value
			final int codePoint = Integer.parseInt(numericPart, radix);
			return Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint))
					: String.valueOf((char) codePoint);
		} catch (final NumberFormatException e) {
			return entity; // Return original if parsing fails
		}
	}
}

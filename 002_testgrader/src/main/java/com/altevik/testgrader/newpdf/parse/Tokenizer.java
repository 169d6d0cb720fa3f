/*
 * Splits StringTokens on a pattern while keeping each piece's position in the source, and reads
 * loose boolean words.
 */
package com.altevik.testgrader.newpdf.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class Tokenizer {
	private static Pattern COMMA_PATTERN = Pattern.compile("\\s*,\\s*", Pattern.DOTALL);

	/**
	 * Empty pieces are dropped: "a, b" at pos 5 split on commas gives "a" at 5 and "b" at 8, and
	 * ",a" gives only "a". Empty or null text gives an immutable empty list.
	 */
	public static List<StringToken> split(final StringToken source, final Pattern pattern, final boolean includeNull) {
		final String text = source.getText();
		if (StringUtils.isEmpty(text)) {
			return Collections.emptyList();
		}
		final List<StringToken> list = new ArrayList<>();
		final Matcher matcher = pattern.matcher(text);
		int lastEnd = 0;
		while (matcher.find()) {
			if (lastEnd < matcher.start()) {
				list.add(new StringToken(source.getSource(), text.substring(lastEnd, matcher.start()),
						source.getPos() + lastEnd));
			}
			lastEnd = matcher.end();
		}
		if (lastEnd < text.length()) {
			list.add(new StringToken(source.getSource(), text.substring(lastEnd), source.getPos() + lastEnd));
		}
		return list;
	}

	public static Boolean parseBoolean(final StringToken token) {
		if (token == null) {
			return null;
		}
		final String text = token.getText();
		if (text == null) {
			return null;
		}
		// Matching trims and ignores case, so " Yes " gives TRUE; any other word, including an
		// empty one, gives null.
		switch (text.trim().toLowerCase()) {
			case "true":
			case "t":
			case "1":
			case "yes":
			case "y":
				return Boolean.TRUE;
			case "false":
			case "f":
			case "0":
			case "no":
			case "n":
				return Boolean.FALSE;
			default:
				return null;
		}
	}

	public static List<StringToken> splitCommas(final StringToken source) {
		// Commas absorb the whitespace around them, so "x , , y" gives just "x" and "y".
		return split(source, COMMA_PATTERN, false);
	}
}

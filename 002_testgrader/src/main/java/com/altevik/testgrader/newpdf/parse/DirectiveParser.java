/*
 * Splits an "@if(name)" prefix off a selector token, returning null when the text has none.
 */
package com.altevik.testgrader.newpdf.parse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DirectiveParser {
	/**
	 * The flag name must be word characters, and at least one whitespace character must follow the
	 * closing parenthesis.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\s*@if\\(\\s*(\\w+)\\s*\\)\\s+", Pattern.DOTALL);

	public static Directive parse(final StringToken selector) {
		final String text = selector.getText();
		final Matcher matcher = PATTERN.matcher(text);
		if (!matcher.find()) {
			return null;
		}
		final String name = matcher.group(1);
		// The offset keeps spans pointing into the source: "@if(print) p" at pos 10 gives name
		// "print" and body "p" at pos 21.
		final StringToken body = new StringToken(selector.getSource(),
				text.substring(matcher.end()), selector.getPos() + matcher.end());
		return new Directive(name, body);
	}
}

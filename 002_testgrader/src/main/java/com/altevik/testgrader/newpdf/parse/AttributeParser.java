package com.altevik.testgrader.newpdf.parse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the attributes of a start tag, such as 'class="title bold" id=t1'. The class attribute
 * gives the tag's classes, split on whitespace and lowercased like the selectors of a format.
 */
public final class AttributeParser {
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|(\\S+))");

	public static Attribs parseAttributes(final StringToken token) {
		final Map<String, String> attributes = new LinkedHashMap<>();
		final Matcher matcher = ATTRIBUTE_PATTERN.matcher(token.getText());
		while (matcher.find()) {
			final String value = matcher.group(2) != null ? matcher.group(2)
					: matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
			attributes.put(matcher.group(1).toLowerCase(), EntityDecoder.decode(value));
		}
		final String classes = StringUtils.trimToEmpty(attributes.get("class")).toLowerCase();
		return new Attribs(attributes, classes.isEmpty() ? new String[] {} : classes.split("\\s+"));
	}
}

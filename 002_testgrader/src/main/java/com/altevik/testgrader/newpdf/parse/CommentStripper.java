package com.altevik.testgrader.newpdf.parse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Source text with its comments removed. The position map leads positions in the stripped text
 * back to the text as written.
 */
public final class CommentStripper {
	private static final Pattern C_COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
	private static final Pattern XML_COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);

	private final String text;
	private final PositionMap positionMap = new PositionMap(null);

	private CommentStripper(final String source, final Pattern comment) {
		final StringBuilder buf = new StringBuilder();
		final Matcher matcher = comment.matcher(source);
		int lastEnd = 0;
		while (matcher.find()) {
			buf.append(source, lastEnd, matcher.start());
			// Ranges are kept at their source position, which is what PositionMap compares with.
			this.positionMap.addRange(matcher.start(), matcher.end());
			lastEnd = matcher.end();
		}
		buf.append(source.substring(lastEnd));
		this.text = buf.toString();
	}

	public static CommentStripper stripCComments(final String source) {
		return new CommentStripper(source, C_COMMENT);
	}

	public static CommentStripper stripXmlComments(final String source) {
		return new CommentStripper(source, XML_COMMENT);
	}

	public final String getText() {
		return this.text;
	}

	public final PositionMap getPositionMap() {
		return this.positionMap;
	}
}

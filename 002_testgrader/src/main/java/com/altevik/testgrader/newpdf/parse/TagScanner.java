package com.altevik.testgrader.newpdf.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Splits content into text and tag tokens in source order, with offsets into the source.
 */
public final class TagScanner {
	private final List<Token> tokens = new ArrayList<Token>();
	private final SourceText source;

	private TagScanner(final SourceText source) {
		super();
		this.source = source;
	}

	public static List<Token> scan(final SourceText source) {
		final TagScanner scanner = new TagScanner(source);
		// Find the next index of a tag start.
		final String content = scanner.source.getText();
		// A tag is "<" through the next ">". A "<" with no later ">" stays in the text.
		final Pattern openPattern = Pattern.compile("<[^>]+>");
		final Matcher matcher = openPattern.matcher(content);
		int lastEnd = 0;
		while (matcher.find()) {
			// Text before each tag keeps its start offset. Empty spans produce no token.
			scanner.addText(content.substring(lastEnd, matcher.start()), lastEnd);
			// Parse the tag.
			final String tagPlusString = matcher.group();
			final int pos = matcher.start();
			final TagContent tagPlus = TagParser.parseTag(tagPlusString, pos);
			// Flag the token as start or end.
			final TagBuilder builder = new TagBuilder()
					.setSource(scanner.source)
					// Tag names are case insensitive.
					.setName(tagPlus.getTagContent().toLowerCase())
					.setStart(tagPlus.isStartTag())
					.setPos(pos)
					.setEndPos(pos + tagPlusString.length())
					.setSpanText(tagPlusString);
			// Parse the tag again to look for attributes.
			final TagContent tagPlus2 = TagParser.parseTag(tagPlusString, pos);
			final String tagPlusCont = tagPlus2.getTagContent();
			// Find the whitespace separating the tag name from its attributes.
			final int splitPos;
			if (tagPlusCont == null) {
				splitPos = -1;
			} else {
				int i = 0;
				final int length = tagPlusCont.length();
				// Skip over leading whitespace
				while (i < length) {
					if (!Character.isWhitespace(tagPlusCont.charAt(i))) {
						break;
					}
					i++;
				}
				if (i == length) {
					// Nothing but leading whitespace.
					splitPos = -1;
				} else {
					// Skip over name
					while (i < length) {
						if (Character.isWhitespace(tagPlusCont.charAt(i))) {
							break;
						}
						i++;
					}
					if (i == length) {
						// No attributes
						splitPos = -1;
					} else {
						final int result = i;
						// Skip extra whitespace
						while (i < length) {
							if (!Character.isWhitespace(tagPlusCont.charAt(i))) {
								break;
							}
							i++;
						}
						if (i == length) {
							// Extra whitespace only
							splitPos = -1;
						} else {
							splitPos = result;
						}
					}
				}
			}
			if (splitPos != -1) {
				// We have some attributes to parse.
				final String tagName = tagPlusCont.substring(0, splitPos).trim()
						.toLowerCase();
				// The +1 skips one whitespace character. Extra spaces stay at the front of the
				// attribute text, and offsets still map into the source.
				final StringToken attribsPlus = new StringToken(scanner.source,
						tagPlusCont.substring(splitPos + 1),
						tagPlus2.getContentOffset() + splitPos + 1);
				final Attribs attribs = AttributeParser.parseAttributes(attribsPlus);
				// Replace the tag name with the part before the attributes.
				builder.setName(tagName)
						// There are attributes.
						.setAttribs(attribs);
			}
			// Update last end to the end of the tag.
			final TagToken token = builder.build();
			scanner.tokens.add(token);
			lastEnd = matcher.end();
		}
		// Text after the last tag, or the whole content when there are no tags.
		scanner.addText(content.substring(lastEnd), lastEnd);
		return scanner.tokens;
	}

	private void addText(final String content, final int pos) {
		// Only empty text is skipped. Whitespace-only text still becomes a token.
		if (!StringUtils.isNotEmpty(content)) {
			return;
		}
		this.tokens.add(new TextToken(this.source, content, pos));
	}
}

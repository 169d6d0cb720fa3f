/*
 * Text found between tags, holding the entity-decoded text and the span it covers in the source.
 */
package com.altevik.testgrader.newpdf.parse;

public final class TextToken implements Token {
	private final SourceText source;
	private final String text;
	private final int pos;
	private final int endPos;

	public TextToken(final SourceText source, final String text, final int pos) {
		this.source = source;
		// Only the stored text is decoded; positions still refer to the raw source.
		this.text = EntityDecoder.decode(text);
		this.pos = pos;
		// endPos comes from the raw, undecoded length, so it marks the source span even when
		// decoding changes the length.
		this.endPos = pos + text.length();
	}

	@Override
	public final boolean isTag() {
		return false;
	}

	@Override
	public final boolean isText() {
		return true;
	}

	public final String getText() {
		return text;
	}

	public final StringToken getSpan() {
		// Builds a fresh token that pairs the decoded text with the raw source positions.
		return new StringToken(source, text, pos, endPos);
	}

	@Override
	public final String toString() {
		return "TextToken [" + text + "]";
	}
}

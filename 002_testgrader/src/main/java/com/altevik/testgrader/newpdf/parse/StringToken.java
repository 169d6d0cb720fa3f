package com.altevik.testgrader.newpdf.parse;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a chunk of text with positional information that matters. This represents a String contained in {@link SourceText}.
 *
 */
public final class StringToken {
	private final String text;
	private final int pos;
	private final int endPos;
	private final SourceText source;

	/**
	 * Has no source, so tokens built here report getAbsolutePos as the plain pos. Only lowerCased
	 * uses it.
	 */
	private StringToken(final String text, final int pos) {
		this(null, text, pos);
	}

	/**
	 * @param source - the source this token is contained in
	 * @param pos - the position of the token within in source
	 */
	public StringToken(final SourceText source, final String text, final int pos) {
		// endPos defaults to the end of the text: pos 10 with "abc" gives 13. Null text gives a
		// zero-length span at pos.
		this(source, text, pos, text == null ? pos : pos + text.length());
	}

	/**
	 * @param source - the source this token is contained in
	 * @param pos - the position of the token within in source
	 * @param endPos - the position (exclusive) where this token ends
	 */
	public StringToken(final SourceText source, final String text, final int pos, int endPos) {
		this.text = text;
		this.pos = pos;
		this.endPos = endPos;
		this.source = source;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Return the start position in the source this StringToken is defined on.
	 */
	public final int getPos() {
		return pos;
	}

	/**
	 * Return the end position (exclusive) in the source this StringToken is defined on.
	 */
	public final int getEndPos() {
		return endPos;
	}

	/**
	 * Return the start position mapped by the source this StringToken is defined on, or the plain start position if there is no source.
	 */
	public final int getAbsolutePos() {
		if (source == null) {
			return pos;
		}
		return source.mapOffset(pos);
	}

	public final SourceText getSource() {
		return source;
	}

	public final StringToken lowerCased() {
		// isAllLowerCase is false for empty text and for any space, digit or punctuation, so such
		// tokens are copied even when they are already lower case.
		if (StringUtils.isAllLowerCase(text)) {
			return this;
		}
		return new StringToken(text.toLowerCase(), this.pos);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + endPos;
		result = prime * result + pos;
		// Sources are compared only by their kind, so equal tokens from two sources of the same
		// kind count as equal. This must stay in step with equals.
		result = prime * result + ((source == null) ? 0 : source.getKind().hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StringToken other = (StringToken) obj;
		if (endPos != other.endPos) {
			return false;
		}
		if (pos != other.pos) {
			return false;
		}
		if (source == null) {
			if (other.source != null) {
				return false;
			}
		} else if (other.source == null || !source.getKind().equals(other.source.getKind())) {
			return false;
		}
		if (text == null) {
			if (other.text != null) {
				return false;
			}
		} else if (!text.equals(other.text)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "StringToken [txt=" + text + ", pos=" + pos + ", endPos=" + endPos + "]";
	}
}

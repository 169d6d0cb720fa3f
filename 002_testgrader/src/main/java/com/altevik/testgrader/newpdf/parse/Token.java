package com.altevik.testgrader.newpdf.parse;

/**
 * Of Tag and TextToken, each answers true to exactly one of these two methods.
 */
public interface Token {
	/** Is this token represents a tag. */
	public boolean isTag();

	/** Is this token represents arbitrary text. */
	public boolean isText();
}

package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.format.Format;

/**
 * Represents an HTML-style tag that can consist of a tag name and an associated list of attributes.
 *
 */
public final class TagToken implements Token {
	/**
	 * the name of the root tag.
	 */
	public static String ROOT_TAG_NAME = "__ROOT__";

	/** The source text this tag is located in. */
	private final SourceText source;

	/**
	 * The name is compared by reference in isRoot, so keep the instance given to the constructor.
	 */
	private String name;

	private boolean isStart;
	private Format format;

	private LayoutOptions flexOptions;

	private final int pos;
	private final int endPos;

	private final TagToken parent;

	private final Attribs attribs;

	private final StringToken span;

	/** Create a new Tag token<br/>
	 * @param source - the source text the tag is contained in
	 * @param name - The name of the Tag
	 * @param isStart - describes if this Tag is a start Tag, if this is false, it's an end Tag.
	 * @param format - the format of the Tag
	 * @param pos - start position of the tag inside the {@link SourceText}.
	 * @param endPos - end position of the tag inside the {@link SourceText}.
	 * @param parent - the parent of this Tag, or null
	 * @param span - the text span of the Tag
	 * @param attribs - all known attributes of the Tag
	 */
	public TagToken(final SourceText source, final String name, final boolean isStart, final Format format, final int pos, final int endPos, final TagToken parent, final StringToken span,
			final Attribs attribs) {

		this.source = source;
		this.name = name;
		this.isStart = isStart;
		this.format = format;

		this.pos = pos;
		this.endPos = endPos;
		this.parent = parent;
		this.attribs = attribs;

		this.span = span;
	}

	@Override
	public final boolean isTag() {
		return true;
	}

	@Override
	public final boolean isText() {
		return false;
	}

	/**
	 * Returns the tag name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * The start position of this tag within the source text.
	 */
	public final int getPos() {
		return pos;
	}

	/**
	 * The end position of this tag within the source text.
	 */
	public final int getEndPos() {
		return endPos;
	}

	/**
	 * The source text this tag is contained in
	 */
	public final SourceText getSource() {
		return this.source;
	}

	/**
	 * Whether this is a start tag (or otherwise an end tag).
	 */
	public final boolean isStart() {
		return isStart;
	}

	public final Format getFormat() {
		return format;
	}

	public final void setFormat(Format format) {
		this.format = format;
	}

	public final LayoutOptions getFlexOptions() {
		return flexOptions;
	}

	public final void setFlexOptions(LayoutOptions flexOptions) {
		this.flexOptions = flexOptions;
	}

	public final boolean isRoot() {
		// Compares references, so only a name set from ROOT_TAG_NAME itself counts, not equal text
		// read from a source.
		return this.name == ROOT_TAG_NAME;
	}

	public final boolean hasParent() {
		// The root counts as having a parent even though its parent field is null.
		return parent != null || isRoot();
	}

	/**
	 * Returns the attributes defined for the tag.
	 */
	public final Attribs getAttribs() {
		return attribs;
	}

	public final TagToken getParent() {
		return parent;
	}

	/**
	 * Checks the given name against the name of this tag (case-sensitive).
	 */
	public final boolean hasName(final String name) {
		// A null name is never a match. Case is not folded here.
		return name != null && this.name.equals(name);
	}

	public final boolean isSelfOrParent(final TagToken parent) {
		// Checks by reference and only one level up, so a grandparent tag does not match.
		return this == parent || this.parent == parent;
	}

	public final StringToken getSpan() {
		return span;
	}

	@Override
	public final String toString() {
		return "TagToken [" + name + "->" + (isStart ? "start" : "end") + "]";
	}
}

package com.altevik.testgrader.newpdf.parse;

public final class TagBuilder {
	private SourceText source;

	private String name;
	private boolean isStart;
	private int pos;
	private int endPos;

	private TagToken parent;
	private Attribs attribs;

	private String spanText;

	public TagBuilder() {
		this.attribs = Attribs.EMPTY;
		this.spanText = "";
	}

	/**
	 * Creates a builder from a given tag. Builds a start tag if {@code start == true}, an end tag otherwise.
	 *
	 * @param start - start or end token
	 * @param tag - the tag to copy
	 * @param pos - the position where the tag starts and ends
	 */
	public static TagBuilder fromTag(final boolean start, final TagToken tag, final int pos) {
		TagBuilder builder = new TagBuilder();
		builder.source = tag.getSource();
		builder.name = tag.getName();
		builder.isStart = start;
		builder.pos = pos;
		// Copies are zero-width: they start and end at the same position.
		builder.endPos = pos;

		// A parentless non-root tag becomes the parent of its own copy, so isSelfOrParent links
		// copy and original. A root copy keeps a null parent.
		builder.parent = tag.hasParent() ? tag.getParent() : tag;
		// The same Attribs instance is shared with the original. The span text stays empty.
		builder.attribs = tag.getAttribs();
		return builder;
	}

	/**
	 * Creates a tag builder valid for the root tag.
	 */
	public static TagBuilder forRoot(final SourceText source, final boolean start, final int pos) {
		final TagBuilder builder = new TagBuilder();
		builder.source = source;
		builder.name = TagToken.ROOT_TAG_NAME;
		builder.isStart = start;
		builder.pos = pos;
		builder.endPos = pos;

		// Parent stays null and attribs stay EMPTY. TagToken.isRoot matches because the name is
		// ROOT_TAG_NAME itself.
		return builder;
	}

	public final TagBuilder setSource(final SourceText source) {
		this.source = source;
		return this;
	}

	public final TagBuilder setName(final String name) {
		this.name = name;
		return this;
	}

	public final TagBuilder setStart(final boolean start) {
		this.isStart = start;
		return this;
	}

	public final TagBuilder setPos(final int pos) {
		this.pos = pos;
		return this;
	}

	public final TagBuilder setEndPos(final int endPos) {
		this.endPos = endPos;
		return this;
	}

	public final TagBuilder setAttribs(final Attribs attribs) {
		this.attribs = attribs;
		return this;
	}

	public final TagBuilder setSpanText(final String spanText) {
		this.spanText = spanText;
		return this;
	}

	public final TagToken build() {
		// The span starts at pos and runs for the length of spanText, so it can differ from
		// endPos. The format is always null here.
		final TagToken tagToken = new TagToken(source, name, isStart, null, pos, endPos, parent, new StringToken(source, spanText, pos), attribs);
		tagToken.setFlexOptions(null);
		return tagToken;
	}
}

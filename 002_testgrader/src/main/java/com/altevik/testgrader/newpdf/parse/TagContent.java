/*
 * Value object for one parsed tag. It holds the raw tag text, the inner content without brackets
 * or slash, the tag's offset, the content's offset, and whether it opens a tag; equals and
 * hashCode cover all five fields.
 */
package com.altevik.testgrader.newpdf.parse;

/**
 * Represents the contents of a tag (end or start), like
 * <Document>
 * would represent the TagContent-object with tagContent="Document"
 * or
 * </flex>
 * would represent the TagContent-object with tagContent="flex".
 * This class does hold a reference to the original tag-string.
 *
 */
public final class TagContent {
	/**
	 * Raw text including the brackets, e.g. "</flex>".
	 */
	private final String fullTagText;
	/**
	 * Text between the brackets without the leading '/', e.g. "flex".
	 */
	private final String tagContent;
	private final int offset;
	/**
	 * Offset of the first content character. For "</flex>" at offset 10 this is 12, and for
	 * "<flex>" it is 11.
	 */
	private final int contentOffset;
	private final boolean isStartTag;

	/**
	 * Values are stored as given, with no check that the content or its offset lie inside the full
	 * text.
	 */
	public TagContent(final String tagSequence, final String tagContent, final int offset, final int contentOffSet, final boolean isStartTag) {
		this.fullTagText = tagSequence;
		this.tagContent = tagContent;
		this.offset = offset;
		this.contentOffset = contentOffSet;
		this.isStartTag = isStartTag;
	}

	public final String getTagContent() {
		return tagContent;
	}

	public final int getContentOffset() {
		return contentOffset;
	}

	public final boolean isStartTag() {
		return isStartTag;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + contentOffset;
		result = prime * result + ((fullTagText == null) ? 0 : fullTagText.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isStartTag ? 1231 : 1237);
		result = prime * result + offset;
		result = prime * result + ((tagContent == null) ? 0 : tagContent.hashCode());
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
		// instanceof is enough here because the class is final, so no subclass can break symmetry.
		if (!(obj instanceof TagContent)) {
			return false;
		}
		TagContent other = (TagContent) obj;
		if (contentOffset != other.contentOffset) {
			return false;
		}
		if (fullTagText == null) {
			if (other.fullTagText != null) {
				return false;
			}
		} else if (!fullTagText.equals(other.fullTagText)) {
			return false;
		}
		if (isStartTag != other.isStartTag) {
			return false;
		}
		if (offset != other.offset) {
			return false;
		}
		if (tagContent == null) {
			if (other.tagContent != null) {
				return false;
			}
		} else if (!tagContent.equals(other.tagContent)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "TagContent [fullTagText=" + fullTagText + ", tagContent=" + tagContent + ", offset=" + offset + ", contentOffset=" + contentOffset + ", isStartTag=" + isStartTag + "]";
	}

}

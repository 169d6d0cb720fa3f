/*
 * A checked IOException for layout elements that do not fit in the space they are given. It keeps
 * the tag node that overflowed so callers can report it.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.parse.TagNode;

import java.io.IOException;

/**
 * Exception when the layout elements cannot be fit within the available space.
 */
public final class LayoutOverflowException extends IOException {

	private final TagNode<?> node;

	public LayoutOverflowException(TagNode<?> node) {
		this.node = node;
	}

	public LayoutOverflowException(TagNode<?> node, String msg) {
		super(msg);
		this.node = node;
	}

	public TagNode<?> getNode() {
		return node;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("LayoutOverflowException [node=");
		buf.append(node);
		buf.append(", ");
		LayoutOptions opts;
		// The overflow flag from the node's flex options is added only when options exist and the
		// flag is set.
		if ((opts = node.getTag().getFlexOptions()) != null && opts.getOverflowFlag() != null) {
			buf.append("overflowFlag=");
			buf.append(opts.getOverflowFlag());
			buf.append(", ");
		}
		buf.append(super.toString());
		buf.append("]");
		return buf.toString();
	}

}

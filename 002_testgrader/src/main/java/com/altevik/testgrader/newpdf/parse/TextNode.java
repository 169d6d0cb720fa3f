/*
 * Leaf of the tag tree that holds one styled text run and its enclosing TagNode. Visitors reach it
 * through visitTextNode.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.StyledText2;

public final class TextNode<T> implements Provider<T> {
	private final TagNode<T> parent;
	private final StyledText2 format;

	public TextNode(final TagNode<T> parent, final StyledText2 format) {
		this.parent = parent;
		this.format = format;
	}

	public final StyledText2 getFormat() {
		return format;
	}

	@Override
	public final TagNode<T> getResult() {
		return parent;
	}

	@Override
	public final void accept(final NodeVisitor<T> visitor) {
		visitor.visitTextNode(this);
	}

	@Override
	public final String toString() {
		return new TextTreePrinter<T>().visitTextNode(this).toString();
	}
}

package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.StyledText2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tree node for a tag. Children are TagNodes and TextNodes in the order they were added.
 */
public class TagNode<T> implements Provider<T> {
	private final TagNode<T> parent;
	private final TagToken tag;
	private TagToken endTag;
	private final List<Provider<T>> children;
	private T data;

	TagNode(final TagNode<T> parent, final TagToken tag) {
		this.children = new ArrayList<>();

		this.parent = parent;
		this.tag = tag;

		// Creating a node with a parent also appends it to that parent, so constructing a node is
		// what inserts it into the tree.
		if (parent != null) {
			parent.children.add(this);
		}
	}

	final void setEndTagInternal(TagToken pos) {
		this.endTag = pos;
	}

	public final TagNode<T> addTagChild(final TagToken tag, final List<TagToken> parents) {
		return this.appendTagChild(tag, pathIterator(parents));
	}

	/**
	 * Each remaining path element moves one level down, to the newest child whose tag matches it.
	 */
	private TagNode<T> appendTagChild(final TagToken tag, final Iterator<TagToken> parents) {
		TagNode<T> node = this;
		while (parents.hasNext()) {
			node = node.findMatchingChild(parents);
		}
		return new TagNode<>(node, tag);
	}

	public final TagNode<T> addTextChild(final StyledText2 format, final List<TagToken> parents) {
		return this.appendTextChild(format, pathIterator(parents));
	}

	private TagNode<T> appendTextChild(final StyledText2 format, final Iterator<TagToken> parents) {
		TagNode<T> node = this;
		while (parents.hasNext()) {
			node = node.findMatchingChild(parents);
		}
		node.children.add(new TextNode<>(node, format));
		// Returns the node that holds the text, not the new TextNode.
		return node;
	}

	private TagNode<T> findMatchingChild(final Iterator<TagToken> parents) {
		final TagToken that = parents.next();
		TagNode<T> lastMatch = null;

		// Searches from the newest child backwards, so the most recently opened matching tag wins
		// over earlier siblings.
		for (int i = this.children.size() - 1; i >= 0; i--) {
			final Provider<T> child = this.children.get(i);
			if (child instanceof TagNode<?>) {
				@SuppressWarnings("unchecked")
				TagNode<T> tagChild = (TagNode<T>) child;

				// Matches by reference on the child's tag or its direct parent tag, never on the
				// tag name.
				if (tagChild.tag.isSelfOrParent(that)) {
					lastMatch = tagChild;
					break;
				}
			}
		}

		// If no child matches, the node itself may match, and the walk stays at this level.
		if (lastMatch == null) {
			lastMatch = this.tag.isSelfOrParent(that) ? this : null;
		}
		if (lastMatch == null) {
			throw new IllegalStateException("Invalid tag stack provided.");
		}
		return lastMatch;
	}

	/**
	 * Ends the tag found at the given depth of the tag stack. Tags of the stack that are still open inside it are ended at the end tag's position and
	 * reopened as a new chain of nodes after it.
	 *
	 */
	public final void closeTags(TagToken w, List<TagToken> parents, int level) {
		assert !w.isStart();

		final Iterator<TagToken> it = pathIterator(parents);
		TagNode<T> v = this;
		// level is how many path steps to descend. A shorter path stops at the deepest node
		// reached.
		while (level-- > 0) {
			if (it.hasNext()) {
				v = v.findMatchingChild(it);
			}
		}

		assert w.getName().equals(v.tag.getName());

		v.endTag = w;
		duplicateTail(w, it, v);
	}

	/**
	 * For each tag still open below v, the walk gives it a zero-width end tag at the closing tag's
	 * start. It then opens a copy at the closing tag's end, as a chain under v's parent. Example:
	 * with root > b > i, closing b ends i and adds a new i as a sibling of b.
	 */
	private static <T> void duplicateTail(final TagToken w, final Iterator<TagToken> it, final TagNode<T> v) {
		TagNode<T> now = v;
		TagNode<T> prev = v.parent;
		while (it.hasNext()) {
			now = now.findMatchingChild(it);
			// Built with start = false, so despite the name this is the end tag, and end below is
			// the reopening start tag.
			TagToken start = TagBuilder.fromTag(false, now.tag, w.getPos()).build();
			now.endTag = start;
			TagToken end = TagBuilder.fromTag(true, now.tag, w.getEndPos()).build();
			prev = new TagNode<>(prev, end);
		}
	}

	/**
	 * Returns an iterator over the given tag path, positioned after its first element, which is expected to be the tag of this node.
	 */
	private Iterator<TagToken> pathIterator(final List<TagToken> parents) {
		final Iterator<TagToken> it = parents.iterator();
		assert it.hasNext();
		final TagToken first = it.next();
		// Compared by reference, so the path must hold this node's own TagToken instance.
		assert first == this.tag;
		return it;
	}

	/**
	 * Returns the parent of this object.
	 */
	@Override
	public final TagNode<T> getResult() {
		return this.parent;
	}

	public final TagToken getTag() {
		return this.tag;
	}

	public final TagToken getEndTag() {
		return this.endTag;
	}

	public final boolean hasEndTag() {
		return this.endTag != null;
	}

	public final List<Provider<T>> getChildren() {
		return children;
	}

	public final T getData() {
		return data;
	}

	public final void setData(final T data) {
		this.data = data;
	}

	@Override
	public final void accept(final NodeVisitor<T> visitor) {
		visitor.visitTagNode(this);
	}

	@Override
	public String toString() {
		// Prints the whole subtree below this node.
		return new TextTreePrinter<T>().visitTagNode(this).toString();
	}
}

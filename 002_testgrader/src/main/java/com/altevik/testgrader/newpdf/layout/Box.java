/*
 * Forms a tree of named vertical boxes, each with a position, a size and a margin. A child joins
 * its parent in the constructor, so the order of construction is the stacking order.
 * layoutChildren walks the tree top-down and places each child below the previous one. updateSize
 * sets a parent's size from its children. findBox resolves dotted paths such as
 * "studentInfo.idTable" through the children.
 */
package com.altevik.testgrader.newpdf.layout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class Box {

	private String name;
	private int position;
	private int size;
	private transient Box parent = null;
	/**
	 * The margin's rows act as space above the content, and its columns as the gap left after the
	 * box by layoutChildren.
	 */
	private GridSize margin = new GridSize();
	private List<Box> children = new ArrayList<Box>();

	public Box(final String name, final Box parent, final int size) {
		this.name = name;
		if (parent != null) {
			this.parent = parent;
			// Attaching here means a box is laid out as soon as its parent's layoutChildren runs.
			parent.children.add(this);
		}
		this.size = size;
	}

	public Box(final String name, final Box parent) {
		this(name, parent, 0);
	}

	public final int getContentTop() {
		return this.position + this.margin.getRows();
	}

	public final int getBottom() {
		// The bottom is the content top plus the size; the trailing gap from the margin's columns
		// is not included.
		return getContentTop() + this.size;
	}

	public final void setMargin(final GridSize margin) {
		this.margin = margin;
	}

	public final void setPosition(final int position) {
		this.position = position;
	}


	public final int getSize() {
		return this.size;
	}

	public final void layoutChildren() {
		int top = getContentTop();
		for (final Box child : this.children) {
			child.position = top;
			// The child is placed before recursing, so its children are stacked from its own
			// content top.
			child.layoutChildren();
			// For example, with a parent content top of 0 and a first child of size 50 whose
			// margin is rows 10 and columns 5, the child's content starts at 10 and its bottom is
			// 60. The next child is then placed at 65.
			top = child.getBottom() + child.margin.getColumns();
		}
	}

	public final void updateSize() {
		this.size = 0;
		for (final Box child : this.children) {
			// Only child sizes are summed; the children's margins are left out of the parent's
			// size.
			this.size += child.size;
		}
	}

	public final Box findBox(final String path) {
		// A blank path, or a box with no children, never matches.
		if (StringUtils.isBlank(path) || this.children.isEmpty()) {
			return null;
		}
		if (path.indexOf('.') == -1) {
			return findChild(path.trim());
		}
		final LinkedList<String> components = new LinkedList<String>();
		// Empty and blank segments are skipped, so "a. .b" resolves like "a.b".
		for (final String component : StringUtils.split(path, '.')) {
			if (StringUtils.isNotBlank(component)) {
				components.add(component.trim());
			}
		}
		if (components.isEmpty()) {
			return null;
		}
		return findBoxPath(components);
	}

	private Box findBoxPath(final LinkedList<String> components) {
		Box parent = this;
		Box box;
		// One segment is consumed per level, and the search stops with null at the first segment
		// that has no matching child.
		while ((box = parent.findChild(components.removeFirst())) != null) {
			if (components.isEmpty()) {
				return box;
			}
			parent = box;
		}
		return null;
	}

	private Box findChild(final String childName) {
		for (final Box child : this.children) {
			// Only the first child with a given name can be found; later siblings with the same
			// name are shadowed.
			if (childName.equals(child.name)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public final String toString() {
		return "Box [id=" + this.name + ", pos=" + this.position + ", size=" + this.size + ", margin=" + this.margin + ", children=" + this.children + "]";
	}
}

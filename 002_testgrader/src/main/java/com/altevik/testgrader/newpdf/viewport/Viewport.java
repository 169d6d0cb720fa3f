/*
 * Base of every node in the viewport tree, holding its tag, its format, its parent link and two
 * sources of position: bounds set during layout and a fallback Placement. Subclasses implement
 * layout: given the area still free, they store bounds flush with its top edge and return the
 * height they used. The parent subtracts that height before offering the area to the next child.
 * paint reads the result back through resolveBounds.
 */
package com.altevik.testgrader.newpdf.viewport;

import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.parse.TagToken;

import java.awt.geom.Rectangle2D;

public abstract class Viewport implements ViewportNode {

	private final TagToken tag;
	/**
	 * Set during layout or by RootViewport; once non-null it overrides the Placement.
	 */
	private Rectangle2D bounds;
	private Format format;
	private Placement layout;
	/**
	 * Set by CompositeViewport.addChild; stays null for a node that was never added.
	 */
	private CompositeViewport parent;

	public Viewport(final TagToken tag, final Format format) {
		this.tag = tag;
		this.format = format;
	}

	/*
	 * TagToken
	 */
	@Override
	public final TagToken getTag() {
		return tag;
	}

	/*
	 * Format
	 */
	public final Format getFormat() {
		return format;
	}

	public final void setFormat(Format format) {
		this.format = format;
	}

	/*
	 * bounds
	 */
	public final Rectangle2D resolveBounds() {
		// The order is explicit bounds, then the Placement's rectangle, then null, which the paint
		// methods treat as nothing to draw.
		if (bounds != null) {
			return bounds;
		}
		if (layout != null) {
			final Rectangle2D rect = layout.getBounds();
			if (rect != null) {
				return rect;
			}
		}
		return null;
	}

	public final void setBounds(final Rectangle2D targetBounds) {
		this.bounds = targetBounds;
	}

	/*
	 * Placement
	 */
	public final Placement getLayout() {
		return layout;
	}

	public final void setLayout(final Placement placement) {
		this.layout = placement;
	}

	/*
	 * CompositeViewport
	 */
	public final CompositeViewport getParent() {
		return parent;
	}

	@Override
	public final void setParent(CompositeViewport parent) {
		this.parent = parent;
	}

	/*
	 * calculate layout for each node in view tree
	 */
	protected abstract double layout(final Rectangle2D bounds);

	/*
	 * toString, hashCode, and equals
	 */
	@Override
	public int hashCode() {
		// The parent is left out of hashCode and equals, so comparing trees recurses only into
		// children and never back up through the parent link.
		final int prime = 31;
		int result = 1;
		result = prime * result + (bounds == null ? 0 : bounds.hashCode());
		result = prime * result + (format == null ? 0 : format.hashCode());
		result = prime * result + (layout == null ? 0 : layout.hashCode());
		result = prime * result + (tag == null ? 0 : tag.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Viewport other = (Viewport) obj;
		if (bounds == null) {
			if (other.bounds != null)
				return false;
		} else if (!bounds.equals(other.bounds))
			return false;
		if (format == null) {
			if (other.format != null)
				return false;
		} else if (!format.equals(other.format))
			return false;
		if (layout == null) {
			if (other.layout != null)
				return false;
		} else if (!layout.equals(other.layout))
			return false;
		if (tag == null) {
			if (other.tag != null)
				return false;
		} else if (!tag.equals(other.tag))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Viewport [tagName=" + tag + ", bounds=" + bounds + ", format=" + format + ", layout=" + layout + "]";
	}

}

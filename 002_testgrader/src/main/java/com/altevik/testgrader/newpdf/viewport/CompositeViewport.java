/*
 * Lays out and paints a tree of viewports whose children stack from the top edge (maximum y) of
 * the available area downward. addChild links each child back to this parent. layout hands each
 * child the area left over by the earlier ones and sums what they used. paint draws this node's
 * own box first, then its children in insertion order.
 */
package com.altevik.testgrader.newpdf.viewport;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.parse.TagToken;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class CompositeViewport extends Viewport {
	/**
	 * Insertion order is both the stacking order for layout and the painting order; getChildren
	 * returns this live list itself.
	 */
	protected final List<ViewportNode> children = new ArrayList<>();

	public CompositeViewport(final TagToken tag, final Format format) {
		super(tag, format);
	}

	/*
	 * paints the box of this element, then each child
	 */
	@Override
	public void paint(DrawingTarget g) {
		Rectangle2D bounds = resolveBounds();
		if (bounds == null || bounds.isEmpty()) {
			return;
		}
		ExamUtils.paintWithFormat(g, bounds, getFormat());
		for (ViewportNode n : children) {
			n.paint(g);
		}
	}

	public final void addChild(final ViewportNode child) {
		// The parent link is set before insertion because ParagraphViewport reads the parent's
		// first and last child to decide its padding.
		child.setParent(this);
		children.add(child);
	}

	public final ViewportNode firstChild() {
		if (children.isEmpty()) {
			return null;
		}
		return children.get(0);
	}

	public final ViewportNode lastChild() {
		if (children.isEmpty()) {
			return null;
		}
		return children.get(children.size() - 1);
	}

	public final List<ViewportNode> getChildren() {
		return children;
	}

	/*
	 * layout calculates placement of each child from top-down
	 */
	@Override
	protected final double layout(Rectangle2D bounds) {
		Rectangle2D innerBounds = ExamUtils.applyFormatInsets(getFormat(), bounds);
		Rectangle2D childBounds = innerBounds;
		for (ViewportNode child : children) {
			// Every child must be a Viewport, since layout is declared there; any other
			// ViewportNode implementation fails this cast.
			Viewport layoutChild = (Viewport) child;
			double aloc = layoutChild.layout(childBounds);
			// Each child's returned allocation shrinks the remaining area from the top: minY stays
			// while height drops, so the next child starts below the previous one.
			childBounds = new Rectangle2D.Double(childBounds.getMinX(), childBounds.getMinY(), childBounds.getWidth(),
					childBounds.getHeight() - aloc);
		}
		// Used height is the inner height minus what is left, plus the vertical insets; e.g. inner
		// 500, children using 100 and 50, and insets 20 give 500 - 350 + 20 = 170, so the box is
		// placed at maxY - 170.
		double alocFinal = Math.max(0, innerBounds.getHeight() - childBounds.getHeight());
		if (getFormat() != null) {
			alocFinal += getFormat().getVerticalInsets();
		}
		setBounds(new Rectangle2D.Double(bounds.getMinX(), bounds.getMaxY() - alocFinal, bounds.getWidth(), alocFinal));
		return alocFinal;
	}

	/*
	 * toString, hashCode, and equals
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + children.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final CompositeViewport other = (CompositeViewport) obj;
		if (!children.equals(other.children))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return super.toString() + "\n -- CompositeViewport [children=" + children + "]";
	}
}

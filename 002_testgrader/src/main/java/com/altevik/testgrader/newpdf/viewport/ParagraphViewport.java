/*
 * Lays out and paints a block of text as one leaf of the viewport tree. Layout measures the
 * paragraph within the offered width and height and pins its box to the top of the offered area.
 * It adds top padding unless the paragraph is its parent's first child, and bottom padding unless
 * it is the last. paint hands the resulting bounds to ParagraphRenderer.
 */
package com.altevik.testgrader.newpdf.viewport;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.ParagraphFormat;
import com.altevik.testgrader.newpdf.format.ParagraphRenderer;
import com.altevik.testgrader.newpdf.parse.TagToken;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public final class ParagraphViewport extends Viewport {

	// this is mutable
	private final ParagraphFormat paragraph = new ParagraphFormat();

	public ParagraphViewport(final TagToken tag, final Format format) {
		super(tag, format);
		paragraph.setFormat(format);
	}

	public final ParagraphFormat getParagraph() {
		return paragraph;
	}

	@Override
	public final void paint(DrawingTarget g) {
		final Rectangle2D bounds = resolveBounds();
		if (bounds == null || bounds.isEmpty()) {
			return;
		}
		ParagraphRenderer.renderParagraph(g, bounds, paragraph);

	}

	@Override
	protected final double layout(Rectangle2D bounds) {

		// guard
		if (bounds.isEmpty() || paragraph.isEmpty()) {
			// An empty area or an empty paragraph gets a zero rectangle at the origin and uses no
			// height.
			setBounds(new Rectangle());
			return 0;
		}

		// measure paragraph lines
		double height = paragraph.measure(bounds.getWidth(), bounds.getHeight());

		// skip if height is 0
		if (height == 0) {
			// A zero measured height still gets a zero-height box on the top edge (maxY) of the
			// offered area.
			setBounds(new Rectangle2D.Double(bounds.getMinX(), bounds.getMaxY(), bounds.getWidth(), 0));
			return 0;
		}

		// Top padding also shifts the box down, while bottom padding only adds to the returned
		// allocation.
		double topAloc = 0;

		// calc top padding
		if (!getFormat().getPadding().isTopZero() && isNestedInParent()) {
			CompositeViewport parent = getParent();
			if (parent.firstChild() != this) {
				topAloc = getFormat().getPadding().getTop();
			}
		}

		double aloc = topAloc;

		// calc bottom padding
		if (!getFormat().getPadding().isBottomZero() && isNestedInParent()) {
			CompositeViewport parent = getParent();
			if (parent.lastChild() != this) {
				aloc += getFormat().getPadding().getBottom();
			}
		}

		// target height for bounds
		double finalHeight = Math.min(bounds.getHeight() - aloc, height);

		// adjust top y based on calculation
		final Rectangle2D.Double newBounds = new Rectangle2D.Double(bounds.getMinX(),
				bounds.getMaxY() - finalHeight - topAloc, bounds.getWidth(), finalHeight);

		// set new bounds
		setBounds(newBounds);
		// The full measured height plus padding is returned even when the box was capped: offered
		// 100, text 80, and padding 10 and 10 give an 80-high box starting 10 below maxY and
		// return 100; text 120 gives the same 80-high box but returns 140.
		return height + aloc;
	}

	public final boolean isNestedInParent() {
		final CompositeViewport parent = getParent();
		// Nested means the parent's tag passes isSelfOrParent for this paragraph's tag; only then
		// does padding apply.
		if (parent.getTag().isSelfOrParent(getTag())) {
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + paragraph.hashCode();
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParagraphViewport other = (ParagraphViewport) obj;
		if (!paragraph.equals(other.paragraph))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return super.toString() + "\n -- ParagraphViewport [p=" + paragraph + "]";
	}
}

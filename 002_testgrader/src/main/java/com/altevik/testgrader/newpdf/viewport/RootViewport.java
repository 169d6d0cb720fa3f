/*
 * Top of the viewport tree: clips painting to its own bounds and drives page layout using the
 * DocLayout's preserve-height setting.
 */
package com.altevik.testgrader.newpdf.viewport;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.parse.TagToken;

import java.awt.geom.Rectangle2D;

public final class RootViewport extends CompositeViewport {
	private final DocLayout docLayout;

	public RootViewport(final DocLayout docLayout, final TagToken tag, final Format format) {
		super(tag, format);
		this.docLayout = docLayout;
	}

	@Override
	public final void paint(DrawingTarget g) {

		// resolve bounds
		final Rectangle2D bounds = resolveBounds();
		if (bounds == null || bounds.isEmpty()) {
			return;
		}

		// set clip
		g.saveGraphicsState();
		// finally makes sure restoreGraphicsState() runs even if clipping or painting children throws.
		try {
			g.clipRect(bounds);
			super.paint(g);
		} finally {
			g.restoreGraphicsState();
		}
	}

	public final void layoutRoot() {
		boolean preserveHeight = docLayout.isPreserveRootHeight();
		layoutPage(preserveHeight);
	}

	public final void layoutPage(final boolean preserveHeight) {
		Rectangle2D bounds = resolveBounds();
		if (bounds == null) {
			bounds = getLayout().getBounds();
		}
		CompositeViewport layout;
		// A parentless root tag wrapping exactly one composite child lays out that child directly,
		// and this node then copies the child's bounds.
		if (getParent() == null && getTag().isRoot() && children.size() == 1 && firstChild() instanceof CompositeViewport) {
			layout = (CompositeViewport) firstChild();
		} else {
			layout = this;
		}
		layout.layout(bounds);
		// Content taller than the page is cut back to the page rectangle, and with preserveHeight
		// the box always fills the page even when the content is shorter.
		if (bounds.getHeight() < layout.resolveBounds().getHeight() || preserveHeight) {
			layout.setBounds(bounds);
		}
		if (layout != this) {
			// take over the bounds of the single child that was laid out
			setBounds(layout.resolveBounds());
		}
	}
}

/*
 * Measures and paints a RootViewport. measureHeight lays the content out in a column 10000 high at
 * the given width and returns the height it resolves to. layout raises an overflow only when the
 * options carry an overflow flag and the content is taller than the bounds. draw lays the content
 * out in the final bounds and paints it.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.viewport.RootViewport;
import com.altevik.testgrader.util.RectBuilder;

import java.awt.geom.Rectangle2D;

/**
 * Represents a block of text or images that need to fit in a specified space and raise an
 * error if it cannot.
 */
public final class TextFitBox extends ElemBox {
	
	private final RootViewport content;
	
	public TextFitBox(TagNode<?> node, RootViewport content) {
		super(node);
		this.content = content;
	}

	@Override
	public final double measureHeight(double width) {
		RectBuilder rb = new RectBuilder();
		// The 10000 height leaves room for the content, so the resolved height reflects the
		// content rather than this rectangle.
		Rectangle2D bounds = rb.setWidth(width).setHeight(10000).build();
		
		content.setBounds(bounds);
		content.layoutPage(false);
		return content.resolveBounds().getHeight();
	}

	@Override
	public final void layout(Rectangle2D bounds) throws LayoutOverflowException {
		
		LayoutOptions lo = getOptions();
		
		// Without an overflow flag nothing is measured, and the content is placed even if it does
		// not fit.
		if (lo.getOverflowFlag() != null) {
			double reqHeight = measureHeight(bounds.getWidth());
			if (reqHeight > bounds.getHeight()) {
				throw new LayoutOverflowException(node,
						"Unable to fit " + node.getTag().getName() + ".");
			}
		}
		
		super.layout(bounds);
	}

	@Override
	public final void draw(DrawingTarget target) {
		// The target's font cache is set on the style's font format before the content is laid out
		// and painted.
		getStyle().getFontFormat().setFontCache(target.getFontCache());
		content.setBounds(getBounds2());
		content.layoutRoot();
		// Each save is paired with a restore in the finally block, even if painting throws.
		target.saveGraphicsState();
		try {
			content.paint(target);
		} finally {
			target.restoreGraphicsState();
		}
	}

}

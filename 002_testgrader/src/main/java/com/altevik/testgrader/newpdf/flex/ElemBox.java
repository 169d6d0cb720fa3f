/*
 * Base for leaf boxes; it keeps its resolved rectangle in its own field, which getBounds2 returns.
 * layout rejects bounds taller than a positive maximum height. It shrinks a box with a positive
 * fixed height, plus vertical insets, to that height when the bounds are taller, and aligns it
 * inside them. Otherwise the bounds are kept as given.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.SizeType;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;
import com.altevik.testgrader.util.RectBuilder;

import java.awt.geom.Rectangle2D;

public abstract class ElemBox extends BoxBase {
	
	private Rectangle2D bounds2;	
	
	public ElemBox(TagNode<?> node) {
		super(node);
	}
	
	@Override
	public final Rectangle2D getBounds2() {
		return bounds2;
	}
	
	public void layout(Rectangle2D bounds) throws LayoutOverflowException {
		
		LayoutOptions lops = getOptions();
		
		double maxHeight = lops.getMaxHeight();
		if (maxHeight > 0 && maxHeight < bounds.getHeight()) {
			throw new LayoutOverflowException(node);
		}
		
		if (lops.getHeightType() == SizeType.FIXED) {
			double fixedHeight = lops.getHeight();
			if (fixedHeight > 0) {
				fixedHeight = fixedHeight 
						+ ExamUtils.verticalInsets(getStyle());
				// Example: fixed 40 plus insets 10 gives 50, so in bounds 80 high the box becomes
				// 50 high, aligned within the 80; bounds 50 or lower are used unchanged.
				if (fixedHeight < bounds.getHeight()) {
					this.bounds2 = RectangleUtils.alignRect2D(
							new RectBuilder(bounds).setHeight(fixedHeight).build(),
							bounds, 64);
					return;
				}
			}
		}
		
		this.bounds2 = bounds;
	}
	
	@Override
	public String toString() {
		return "ElemBox [bounds=" + bounds2 + "]";
	}
}

/*
 * A box holding child boxes, which ArticleBoxFactory.layoutChildren lays out in a row or column
 * and which are drawn after this box's own format. layout stores the given bounds before
 * delegating, because layoutChildren reads them back through getBounds2. measureHeight returns a
 * positive fixed height plus insets when set. Otherwise it sums the child heights for a column, or
 * for a row runs a trial layout and takes the tallest child.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.flex.options.FlexDirection;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.SizeType;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.util.RectBuilder;

import java.awt.geom.Rectangle2D;
import java.util.List;

public final class CompositeBox extends BoxBase {
	
	private final List<LayoutBox> children;
	
	public CompositeBox(TagNode<?> node, List<LayoutBox> children) {
		super(node);
		this.children = children;
	}

	public final List<LayoutBox> getChildren() {
		return children;
	}
	
	@Override
	public final void layout(Rectangle2D bounds) throws LayoutOverflowException {
		
		// Must be set before layoutChildren, which reads the bounds back through getBounds2.
		this.bounds = bounds;
		
		LayoutOptions lops = getOptions();
		double maxHeight = lops.getMaxHeight();
		// A positive max height smaller than the offered height raises an overflow; zero or less
		// means no limit.
		if (maxHeight > 0 && maxHeight < bounds.getHeight()) {
			throw new LayoutOverflowException(node);
		}
		
		ArticleBoxFactory.layoutChildren(this, node.getTag());
	}

	@Override
	public final double measureHeight(double width) throws LayoutOverflowException 
	{
		LayoutOptions lops = getOptions();
		// A fixed height of zero or less is ignored, and the height is measured from the children
		// instead.
		if (lops.getHeightType() == SizeType.FIXED) {
			double explicitHeight = lops.getHeight();
			if (explicitHeight > 0) {
				return explicitHeight + ExamUtils.verticalInsets(getStyle());
			}
		}
		
		double height = ExamUtils.verticalInsets(getStyle());

		FlexDirection dir = lops.getFlexDirection();
		if (FlexDirection.ROW.equals(dir)) {
			
			// Row children only get widths from a layout, so a trial layout runs in bounds 10000
			// high at the requested width, and the previous bounds are restored afterwards; the
			// children keep the bounds from this trial.
			Rectangle2D saved = getBounds2();
			bounds = new RectBuilder(getBounds2()).setWidth(width).setHeight(10000).build();
			ArticleBoxFactory.layoutChildren(this, node.getTag());
			
			double tmpHeight = 0;
			for (LayoutBox child : children) {
				// Each child is measured at the width the trial layout gave it.
				double childHeight = child.measureHeight(child.getBounds2().getWidth());
				tmpHeight = Math.max(tmpHeight, childHeight);
			}
			height += tmpHeight;
			bounds = saved;
		} else {
			for (LayoutBox child : children) {
				height += child.measureHeight(width);
			}
		}
		return height;
	}
	
	@Override
	public final void draw(DrawingTarget target) {
		super.draw(target);
		for (LayoutBox child : children) {
			child.draw(target);
		}
	}

	@Override
	public final String toString() {
		return "CompBox [children=" + children + ", getBounds()=" + getBounds2() + "]";
	}
}

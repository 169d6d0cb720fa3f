package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptionsBuilder;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.geom.Rectangle2D;

public abstract class BoxBase implements LayoutBox {
	
	/**
	 * Shared by every box whose tag has no flex options, so it must not be changed through one
	 * box.
	 */
	private static LayoutOptions defaultOptions = new LayoutOptionsBuilder().build();
	
	protected final TagNode<?> node;
	/**
	 * Set by CompositeBox; ElemBox keeps its own field and overrides getBounds2.
	 */
	protected Rectangle2D bounds;

	
	public BoxBase(TagNode<?> node) {
		this.node = node;
	}

	@Override
	public Rectangle2D getBounds2() {
		return bounds;
	}
	/**
	 * The format of this box's tag, used for its insets and for drawing. The resolved
	 * dimension of the box is given by {@link #getBounds2()}.
	 */
	public final Format getStyle() {
		return node.getTag().getFormat();
	}
	
	public final LayoutOptions getOptions() {
		LayoutOptions result = node.getTag().getFlexOptions();
		if (result != null) {
			return result;
		}
		return defaultOptions;
	}

	@Override
	public void draw(DrawingTarget target) {
		ExamUtils.paintWithFormat(target, getBounds2(), getStyle());
	}
	
	/**
	 * By default, box base does not know what its preferred width is, except for 
	 * the padding.
	 */
	public double getPreferredWidth() {
		// Only the horizontal insets, so a box without content has just its padding as its width.
		return ExamUtils.horizontalInsets(getStyle());
	}
	
	/**
	 * See {@link #getStyle()}
	 * @return The padding from {@link #getStyle()}
	 */
	public final Margin getPadding() {
		Format f = getStyle();
		if (f != null) {
			return f.getMargin();
		}
		// A tag without a format has zero padding instead of null.
		return Margin.zero;
	}
	
	@Override
	public String toString() {
		return "BoxBase [node=" + node + ", bounds=" + bounds + "]";
	}
}

/*
 * Lays out and draws a single text-entry box and reports it as one text input field. measureHeight
 * gives the fixed height from the options, or 24 when no fixed height is set, plus the vertical
 * padding space. draw paints the base box first. When the node has non-blank text, draw builds a
 * second layout tree from the same node and renders the text through a TextFitBox inside the
 * style-inset bounds. getElements exposes one TextInputElement named by the node's qualified name
 * and covering the box bounds.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.model.inputs.InputContainer;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.TextInputElement;
import com.altevik.testgrader.newpdf.flex.options.SizeType;
import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.FormatBuilder;
import com.altevik.testgrader.newpdf.format.Side;
import com.altevik.testgrader.newpdf.parse.LayoutTreeBuilder;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.RootViewport;

import java.awt.geom.Rectangle2D;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public final class TextEntryBox extends ElemBox implements InputContainer {

	public TextEntryBox(TagNode<?> node)
	{
		super(node);
	}
	
	/**
	 * Example: a fixed height of 30 with a vertical padding space of 4 gives 34; without a fixed
	 * height the result is 24 + 4 = 28.
	 */
	@Override
	public final double measureHeight(final double availableWidth)
	{
		double height;
		if (getOptions().getHeightType() == SizeType.FIXED) {
			height = getOptions().getHeight();
		} else {
			// Default height when no fixed height is set.
			height = 24;
		}
		return height + getPadding().getVerticalSpace();
	}
	
	@Override
	@SneakyThrows
	public final void draw(DrawingTarget target)
	{
		// The base box is drawn before the text, so the text lands on top of it.
		super.draw(target);

		final String text = ExamUtils.nodeText(this.node);
		// Null, empty or whitespace-only text skips all text layout, and only the base box is
		// drawn.
		if (StringUtils.isNotBlank(text)) {
			// Lay out the text inside this box manually.
			final Rectangle2D textBounds 
					= ExamUtils.applyFormatInsets(getStyle(), getBounds2());
			final TagNode textNode = this.node;
			// Set on the node before findDocLayout and buildTree, which both read this node.
			textNode.setData(new ViewportInfo(true, true, true));

			DocLayout docLayout = ExamUtils.findDocLayout(textNode);
			// This node's tag name is added to the layout's paragraph tag names before buildTree
			// reads that layout.
			docLayout.getParagraphTagNames().add(textNode.getTag().getName());

			final RootViewport root 
					= LayoutTreeBuilder.buildTree(docLayout, textNode);
			
			// Draw the text without borders.
			final FormatBuilder fb = new FormatBuilder(getStyle());
			// Every Side value gets BorderStyle2.None, so the copied style keeps its other
			// formatting but puts no border around the text root.
			for (final Side side : Side.values()) {
				fb.getBorderBuilder(side).style(BorderStyle2.None);
			}
			root.setFormat(fb.build());
			// layout must run with the inset bounds before draw, because draw uses the positions
			// that layout computes.
			final TextFitBox fitBox = new TextFitBox(textNode, root);
			fitBox.layout(textBounds);
			
			fitBox.draw(target);
		}
	}
	
	/**
	 * Each call returns a new one-element array whose only input covers the full box bounds.
	 */
	@Override
	public final InputElement[] getElements()
	{
		final InputElement textElement 
				= new TextInputElement(ExamUtils.qualifiedNameOf(this.node), getBounds2());
		return new InputElement[] { textElement };
	}
	
	@Override
	public final String toString() {
		return "TextEntryBox [node=" + this.node + "]";
	}
	
}

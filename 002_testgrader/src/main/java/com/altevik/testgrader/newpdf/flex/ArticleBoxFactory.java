/*
 * Builds text-fitting boxes for "article" tags and lays out the children of a composite box along
 * a flex axis. createBox finds the node's DocLayout, builds a viewport tree from it and wraps both
 * in a TextFitBox. layoutChildren, called from CompositeBox, first removes the tag's format insets
 * from the box bounds. It then gives each child a base length from its options and lets
 * FlexBuilder.distribute assign start offsets and lengths along the axis. Finally it calls layout
 * on every child with the resulting rectangle. Coordinates grow upward, so a column is filled from
 * the top edge down.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.flex.position.ElemPos;
import com.altevik.testgrader.newpdf.flex.position.FlexBuilder;
import com.altevik.testgrader.newpdf.flex.options.Alignment;
import com.altevik.testgrader.newpdf.flex.options.FlexDirection;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.parse.LayoutTreeBuilder;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.TagToken;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.RootViewport;
import com.altevik.testgrader.util.RectBuilder;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ArticleBoxFactory implements BoxFactory {

	@Override
	public final LayoutBox createBox(TagNode<ViewportInfo> node) {
		DocLayout score = ExamUtils.findDocLayout(node);
		// The viewport tree holds the node's content; the TextFitBox measures and paints through
		// it.
		RootViewport vp = LayoutTreeBuilder.buildTree(score, node);
		return new TextFitBox(node, vp);
	}
	
	/**
	 * Lay out children according to the direction and the available space.
	 */
	public static void layoutChildren(CompositeBox cb, TagToken tag) throws LayoutOverflowException {
		Rectangle2D outerBounds = cb.getBounds2();
		// Children share the area inside the tag's format insets, not the full outer bounds.
		Rectangle2D bounds = ExamUtils.applyFormatInsets(tag.getFormat(), outerBounds);
		// With no space left, every child is still laid out into an empty rectangle, so each child
		// gets bounds and can raise its own overflow.
		if (bounds.isEmpty()) {
			Rectangle2D empty = new Rectangle2D.Double();
			for (LayoutBox child : cb.getChildren()) {
				child.layout(empty);
			}
			return;
		}
		
		FlexDirection dir = cb.getOptions().getFlexDirection();
		if (FlexDirection.ROW.equals(dir)) {
			layoutRow(cb, bounds);
		} else {
			
			double width = bounds.getWidth();
			double availableHt = bounds.getHeight();
			
			List<ElemPos<LayoutBox>> positions = new ArrayList<>();
			for (LayoutBox child : cb.getChildren()) {
				LayoutOptions lops = child.getOptions();
				
				double reference;
				// Base length along the column: relative heights are a percentage of the available
				// height (available 200, height 25 gives 50), fixed heights are used as given, and
				// anything else is measured at the full inner width.
				switch (lops.getHeightType()) {
				case RELATIVE_TO_PARENT:
					reference = availableHt / 100 * lops.getHeight();
					break;
				case FIXED:
					reference = lops.getHeight();
					break;
				default:
					reference = child.measureHeight(width);
				}
				
				ElemPos<LayoutBox> pos = new FlexBuilder<LayoutBox>()
						.setItem(child)
						.setOrigLen(reference)
						.setMaxLen(lops.getMaxHeight())
						.setMinLen(lops.getMinHeight())
						.setShrinkFactor(lops.getFlexShrink())
						.setGrowFactor(lops.getFlexGrow())
						.build();
				positions.add(pos);
			}
			
			// distribute fills in each position's start offset and length along the height from
			// the base lengths, limits and shrink and grow factors set above.
			FlexBuilder.distribute(bounds.getHeight(), positions, FlexAlignment.DEFAULT);
			
			RectBuilder rb = new RectBuilder()
					.setX(bounds.getX())
					.setWidth(width);
			
			// Offsets are measured down from the top edge because y grows upward: with bounds from
			// 0 to 300, start 50 and length 100 give y 150, so the child spans 150 to 250.
			double top = bounds.getMaxY();
			for (ElemPos<LayoutBox> pos : positions) {
				LayoutBox child = (LayoutBox)pos.getId();
				child.layout(rb.setY(top - pos.getStart() - pos.getLen())
						.setHeight(pos.getLen())
						.build());
			}
		}
	}
	
	/**
	 * Row form of the column branch: widths are distributed along the x axis, and each child's
	 * vertical placement comes from its alignment.
	 */
	private static void layoutRow(CompositeBox cb, Rectangle2D bounds) throws LayoutOverflowException {
		double width = bounds.getWidth();
		List<ElemPos<LayoutBox>> posList = new ArrayList<>();
		for (LayoutBox child : cb.getChildren()) {
			LayoutOptions lops = child.getOptions();
			
			double reference;
			switch (lops.getWidthType()) {
			case RELATIVE_TO_PARENT:
				reference = width / 100 * lops.getWidth();
				break;
			case FIXED:
				reference = lops.getWidth();
				break;
			default:
				reference = child.getPreferredWidth();
			}
			
			// The child's horizontal insets are added on top of the base width, so a relative
			// width of 25 in a 400-wide row becomes 100 plus the insets.
			reference += ExamUtils.horizontalInsets(child.getStyle());
			
			ElemPos<LayoutBox> pos = new FlexBuilder<LayoutBox>()
					.setItem(child)
					.setOrigLen(reference)
					.setMaxLen(lops.getMaxHeight())
					.setMinLen(lops.getMinHeight())
					.setShrinkFactor(lops.getFlexShrink())
					.setGrowFactor(lops.getFlexGrow())
					.build();
			posList.add(pos);
		}
		
		FlexBuilder.distribute(width, posList, FlexAlignment.DEFAULT);
		
		RectBuilder rb = new RectBuilder();
		
		// Start offsets from distribute are relative to the inner left edge.
		double x = bounds.getMinX();
		for (ElemPos<LayoutBox> positioned : posList) {
			LayoutBox elemBox = (LayoutBox)positioned.getId();
			rb.setX(x + positioned.getStart()).setWidth(positioned.getLen());
			
			Alignment alignSelf = elemBox.getOptions().getAlignSelf();
			// Alignment falls back from the child's alignSelf to the container's alignItems and
			// finally to STRETCH.
			if (alignSelf == null) {
				alignSelf = cb.getOptions().getAlignItems();
			}
			
			if (alignSelf == null) {
				alignSelf = Alignment.STRETCH;
			}
			
			if (alignSelf == Alignment.STRETCH) {
				rb.setY(bounds.getY()).setHeight(bounds.getHeight());
			} else {
				
				// Alignment is only applied if the child fits into the available height.
				double childHeight = elemBox.measureHeight(positioned.getLen());
				// A child at least as tall as the row gets the full row height whatever its
				// alignment.
				if (childHeight >= bounds.getHeight()) {
					rb.setY(bounds.getY()).setHeight(bounds.getHeight());
				} else if (Alignment.FLEX_START == alignSelf) {
					rb.setY(bounds.getY() + bounds.getHeight() - childHeight)
						.setHeight(childHeight);
				} else if (Alignment.FLEX_END == alignSelf) {
					rb.setY(bounds.getY()).setHeight(childHeight);
				} else if (Alignment.CENTER == alignSelf) {
					// Example: row height 100 and child height 40 give an offset of 30 from the
					// bottom edge.
					double py = (bounds.getHeight() - childHeight) / 2;
					rb.setY(bounds.getY() + py).setHeight(childHeight);
				} else {
					// other alignments default to center
					double py = (bounds.getHeight() - childHeight) / 2;
					rb.setY(bounds.getY() + py).setHeight(childHeight);
				}
			}
			elemBox.layout(rb.build());
		}
	}

}

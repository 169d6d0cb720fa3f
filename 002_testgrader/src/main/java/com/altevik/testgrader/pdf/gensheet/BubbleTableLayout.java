package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.flex.FlexAlignment;
import com.altevik.testgrader.newpdf.flex.choice.BubbleLayout;
import com.altevik.testgrader.newpdf.flex.position.ElemPos;
import com.altevik.testgrader.newpdf.flex.position.FlexBuilder;
import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormatBuilder;
import com.altevik.testgrader.newpdf.formats.IdBoxFormat;
import com.altevik.testgrader.newpdf.formats.IdBoxFormatBuilder;
import com.altevik.testgrader.newpdf.formats.RowTitleFormat;
import com.altevik.testgrader.newpdf.formats.RowTitleFormatBuilder;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.layout.IdBoxesOptionsBuilder;
import com.altevik.testgrader.layout.ImmutableIdBoxesOptions;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Widens the id box, row titles and bubble spacing so the table fills more of the available width.
 * The incoming formats are never mutated. Changed parts go into a copied SheetFormats, and
 * unchanged parts keep the originals.
 */
public final class BubbleTableLayout {
	
	public BubbleTableLayout(SheetSpec spec, SheetFormats formats, Rectangle2D bounds) {
		this.spec = spec;
		this.formats = formats;
		this.bounds = bounds;
		// Built only when the spec shows the id box. Otherwise it stays null and is handed to
		// SheetRenderer as null, since the id box cannot then be stretched.
		this.idBoxLayout = spec.isShowIdBox() ? new IdBoxesOptionsBuilder(this.formats.getIdBox()).build() : null;
	}
	
	private SheetSpec spec;
	private SheetFormats formats;
	private Rectangle2D bounds;
	private ImmutableIdBoxesOptions idBoxLayout;
	
	/**
	 * If the bubble table is too short, increase the width of various parts to make it visually pleasing
	 * 
	 * Returns the output formatting specs
	 */
	public SheetRenderer layout(){
		BubbleLayout layout = new BubbleLayout(this.spec, this.formats);
		double totalWidth = layout.getTotalWidth();
		double totalStretchedWidth = layout.getTotalStretchedWidth();
		// The target width never exceeds either the printable width or the widest the parts may
		// grow. Example: bounds 500, stretched max 420, natural 380 gives a target of 420.
		double stretch = Math.min(this.bounds.getWidth(), totalStretchedWidth);
		{
			//stretch out the bubble table to prettify it
			BubbleTableFormat bubbleTable = this.formats.getBubbleTable();
			IdBoxFormat idBox = this.formats.getIdBox();
			RowTitleFormat rowTitle = this.formats.getRowTitle();
			ImmutableIdBoxesOptions idBoxOptions = this.idBoxLayout;
			
			ElemPos bubbleFlex = null;
			ElemPos rowTitleFlex = null;
			ElemPos idBoxFlex = null;
			SheetFormatsBuilder retVal = null;
			//only mutate if we aren't already as wide as printable area
			if (totalWidth < stretch){
				List<ElemPos> flex = new ArrayList<>();
				if (layout.getIdWidth() > 0){
					idBoxFlex = new FlexBuilder<IdBoxFormat>()
						.setItem(idBox)
						.setOrigLen(layout.getIdTextWidth())
						.setMaxLen(layout.getStretchedIdTextWidth())
						.setGrowFactor(idBox.getStretchOption().getHorzGrow())
						.build();
					flex.add(idBoxFlex);
					// This entry has no item, max or grow factor. It is never read back, so it
					// only holds its natural width within the distribution.
					flex.add(
						new FlexBuilder().setOrigLen(layout.getIdLineWidth()).build());
				}
				if (layout.getTitleWidth() > 0){
					rowTitleFlex = new FlexBuilder<RowTitleFormat>()
						.setItem(rowTitle)
						.setOrigLen(layout.getTitleWidth())
						.setMaxLen(layout.getStretchedTitleWidth())
						.setGrowFactor(rowTitle.getStretchOption().getHorzGrow())
						.build();
					flex.add(rowTitleFlex);
				}
				{
					double origLen = layout.getBubbleAreaWidth();
					double maxLen = layout.getStretchedBubbleWidth();
					bubbleFlex = new FlexBuilder<BubbleTableFormat>()
						.setItem(bubbleTable)
						.setOrigLen(origLen)
						.setMaxLen(maxLen)
						.setGrowFactor(bubbleTable.getStretchOption().getHorzGrow())
						.build();
					flex.add(bubbleFlex);
				}
				//resize the elements to fill out the available space (if possible)
				FlexBuilder.distribute(stretch, (List) flex, FlexAlignment.DEFAULT);
				//print the id boxes bigger
				if (idBoxFlex != null && (idBoxFlex.getLen() > idBoxFlex.getOrigLen())){
					{
						IdBoxFormatBuilder idBoxBuilder = idBox.getBuilder();
						idBoxBuilder.width(ExamUtils.pointsLength(idBoxFlex.getLen()));
						//set the horizontal stretch to 0
						idBoxBuilder.getStretchOptionsBuilder().horzGrow(0);
						
						IdBoxFormat newIdBoxFormat = idBoxBuilder.build();
						
						//set back into a new copy of the sheetformats. Only copy if we haven't already
						if (retVal == null){
							retVal = new SheetFormatsBuilder(this.formats);
						}
						//update the new spec
						retVal.setIdBox (newIdBoxFormat);
						//update the id box layout
						idBoxOptions = new IdBoxesOptionsBuilder(newIdBoxFormat).build();
					}
				}
				//now print row titles bigger
				if (rowTitleFlex != null && (rowTitleFlex.getLen() > rowTitleFlex.getOrigLen())){
					{
						RowTitleFormatBuilder rowTitleBuilder = rowTitle.getBuilder();
						rowTitleBuilder.width(ExamUtils.pointsLength(rowTitleFlex.getLen()));
						//set the horizontal stretch to 0
						rowTitleBuilder.getStretchOptionsBuilder().horzGrow(0);
						
						RowTitleFormat newRowTitleSpec = rowTitleBuilder.build();
						
						//set back into a new copy of the sheetformats. Only copy if we haven't already
						if (retVal == null){
							retVal = new SheetFormatsBuilder(this.formats);
						}
						//update the new spec
						retVal.setRowTitle(newRowTitleSpec);
					}
				}
				//now print bubbles bigger
				if (bubbleFlex.getLen() > bubbleFlex.getOrigLen()){
					//we can increase the spacing between bubbles and bubble tables
					//this increases the number of spaces by 1
					int spaceCount = this.spec.getLabelCount() + 1;
					//the amount to increase is equal to delta/spaceCount
					double increase = (bubbleFlex.getLen() - bubbleFlex.getOrigLen()) / spaceCount;
					
					//space between bubbles
					{
						// These are read from the original format, so the increase is added once
						// to the original values.
						double origSpaceBetweenBubbles = bubbleTable.getSpaceBetweenBubbles().getValue();
						Margin origMarginAroundBubbles = bubbleTable.getMarginAroundBubbles();

						BubbleTableFormatBuilder bubbleTableBuilder = 
							new BubbleTableFormatBuilder(bubbleTable)
								.spaceBetweenBubbles(ExamUtils.pointsLength(origSpaceBetweenBubbles + increase));
						//update the margins too
						bubbleTableBuilder.getMarginAroundBubblesBuilder()
							.leftPt(origMarginAroundBubbles.getLeft() + increase)
							.rightPt(origMarginAroundBubbles.getRight() + increase);
						
						BubbleTableFormat newBubbleTableSpec = bubbleTableBuilder.build();
						//set back into a new copy of the sheetformats. Only copy if we haven't already
						if (retVal == null){
							retVal = new SheetFormatsBuilder(this.formats);
						}
						//update the new spec
						retVal.setBubbleTable (newBubbleTableSpec);
					}
				}
			}
			//if we didn't update the sheetformats, then use the original
			SheetFormats sheetFormats = retVal == null ? this.formats : retVal.build();
			return new SheetRenderer(this.spec, sheetFormats, this.bounds, idBoxOptions); 
		}
	}
	
}

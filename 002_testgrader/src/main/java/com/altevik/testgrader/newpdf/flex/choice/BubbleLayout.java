/*
 * Computes, once in the constructor, the horizontal widths of a bubble sheet row's parts: the
 * bubble area, an optional row title and an optional ID box. Each part has a natural width and a
 * stretched width, the stretched one scaled by the factor from that part's StretchOption. A part
 * that is switched off, or a row title of width 0, keeps its widths at 0, so the summing getters
 * leave it out. The getters only read the stored fields and never recompute them.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.formats.IdBoxFormat;
import com.altevik.testgrader.newpdf.formats.RowTitleFormat;
import com.altevik.testgrader.newpdf.formats.StretchOption;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.gensheet.SheetFormats;
import com.altevik.testgrader.pdf.gensheet.SheetSpec;
import com.altevik.testgrader.layout.IdBoxesOptionsBuilder;
import com.altevik.testgrader.layout.ImmutableIdBoxesOptions;

public final class BubbleLayout {

	private final SheetSpec sheet;
	private final SheetFormats section;
	
	private double bubbleAreaWidth = 0;
	private double stretchedBubbleWidth = 0;
	private double titleWidth = 0;
	private double stretchedTitleWidth = 0;
	private double idWidth = 0;
	private double stretchedIdWidth = 0;
	private double idLineWidth = 0;
	
	
	public BubbleLayout(final SheetSpec sheet, final SheetFormats section)
	{
		this.sheet = sheet;
		this.section = section;
		
		final BubbleTableFormat bubbleTableFormat = this.section.getBubbleTable();
		final BubbleFormat bubbleFormat = this.section.getBubble();
		
		final StretchOption bubbleAreaStretchOption 
				= bubbleTableFormat.getStretchOption();

		final int choiceLen = this.sheet.getLabelCount();
		
		bubbleAreaWidth = bubbleFormat.getRadius().getValue() * 2 * choiceLen
				+ bubbleTableFormat.getSpaceBetweenBubbles().getValue() * (choiceLen - 1)
				+ (bubbleTableFormat.getMarginAroundBubbles().getLeft()
				+ bubbleTableFormat.getMarginAroundBubbles().getRight())
				+ bubbleTableFormat.getOuterLine().getThickness() * 2;
		// The whole bubble area, margins and outer line included, is scaled by the stretch factor.
		stretchedBubbleWidth = bubbleAreaWidth
				* ExamUtils.stretchFactor(bubbleAreaStretchOption);

		// Compute title table widths.
		if (this.sheet.isShowRowTitles()) {
			final BubbleTableFormat bubbleTable = this.section.getBubbleTable();
			final RowTitleFormat rowTitle = this.section.getRowTitle();
			final StretchOption rowTitleStretchOption 
					= rowTitle.getStretchOption();
			
			final double rowTitleWidth = rowTitle.getWidth().getValue();
			
			// A row title width of 0 takes up no space.
			if (rowTitleWidth != 0) {
				// The title column also takes one outer line thickness. Example: a title width of
				// 30 with a line of 1 gives 31, and a factor of 2 stretches this to 62.
				titleWidth = rowTitleWidth + bubbleTable.getOuterLine().getThickness();
				stretchedTitleWidth = titleWidth
						* ExamUtils.stretchFactor(rowTitleStretchOption);
			}
		}
		
		// Compute ID box widths.
		if (this.sheet.isShowIdBox()) {
			final IdBoxFormat idBox = this.section.getIdBox();
			final StretchOption idBoxStretchOption = idBox.getStretchOption();
			
			final ImmutableIdBoxesOptions idFormat 
					= (new IdBoxesOptionsBuilder(idBox)).build();

			// Only the box width is stretched, and the right margin is added unscaled. Example:
			// box 40, margin 5, factor 1.5 gives idWidth 45 and stretchedIdWidth 65.
			final double boxWidth = idFormat.getBoxWidth();
			idLineWidth = idFormat.getRightMargin();
			idWidth = boxWidth + idLineWidth;
			stretchedIdWidth = boxWidth * ExamUtils.stretchFactor(idBoxStretchOption)
					+ idLineWidth;
		}
	}
	
	
	/**
	 * Natural width of every enabled part; any disabled part adds 0.
	 */
	public final double getTotalWidth()
	{
		return bubbleAreaWidth + titleWidth + idWidth;
	}

	public final double getTotalStretchedWidth()
	{
		return stretchedBubbleWidth + stretchedTitleWidth + stretchedIdWidth;
	}
	
	/**
	 * The same as getTotalWidth without the ID box part.
	 */
	public final double getWidthWithTitle()
	{
		return bubbleAreaWidth + titleWidth;
	}
	
	public final double getBubbleAreaWidth()
	{
		return bubbleAreaWidth;
	}

	public final double getStretchedBubbleWidth()
	{
		return stretchedBubbleWidth;
	}

	public final double getTitleWidth()
	{
		return titleWidth;
	}

	public final double getStretchedTitleWidth()
	{
		return stretchedTitleWidth;
	}

	public final double getIdWidth()
	{
		return idWidth;
	}

	public final double getStretchedIdWidth()
	{
		return stretchedIdWidth;
	}
	
	/**
	 * Removing the line width leaves the natural box width read from the ID options.
	 */
	public final double getIdTextWidth()
	{
		return idWidth - idLineWidth;
	}
	
	/**
	 * Removing the line width leaves the stretched box width, because only the box part was
	 * scaled.
	 */
	public final double getStretchedIdTextWidth()
	{
		return stretchedIdWidth - idLineWidth;
	}

	public final double getIdLineWidth()
	{
		return idLineWidth;
	}
	
}

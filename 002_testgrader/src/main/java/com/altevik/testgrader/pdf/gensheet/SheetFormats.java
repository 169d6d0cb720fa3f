/*
 * Fixed bundle of the five format objects a bubble answer sheet is drawn with: bubble table lines
 * and spacing, column titles, row titles, bubbles and the id box. SheetFormatsBuilder assembles it
 * and SheetRenderer reads it through the getters. The constructor keeps the references it is given
 * without null checks, and the renderer tests the column and row title formats for null before
 * using them.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.formats.ColTitleFormat;
import com.altevik.testgrader.newpdf.formats.IdBoxFormat;
import com.altevik.testgrader.newpdf.formats.RowTitleFormat;

public final class SheetFormats {
	private final BubbleTableFormat bubbleTable;
	private final ColTitleFormat colTitle;
	private final RowTitleFormat rowTitle;
	private final BubbleFormat bubble;
	private final IdBoxFormat idBox;

	public SheetFormats(final BubbleTableFormat bubbleTable,
			final ColTitleFormat colTitle,
			final RowTitleFormat rowTitle,
			final BubbleFormat bubble,
			final IdBoxFormat idBox) {
		this.bubbleTable = bubbleTable;
		this.colTitle = colTitle;
		this.rowTitle = rowTitle;
		this.bubble = bubble;
		this.idBox = idBox;
	}

	public final BubbleTableFormat getBubbleTable() {
		return bubbleTable;
	}

	public final ColTitleFormat getColTitle() {
		return colTitle;
	}

	public final RowTitleFormat getRowTitle() {
		return rowTitle;
	}

	public final BubbleFormat getBubble() {
		return bubble;
	}

	public final IdBoxFormat getIdBox() {
		return idBox;
	}

	/**
	 * Prints each part through its own toString under the prefix BubbleTableFormats.
	 */
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("BubbleTableFormats [");
		builder.append("bubbleTableFormat=");
		builder.append(bubbleTable);
		builder.append(", colTitleFormat=");
		builder.append(colTitle);
		builder.append(", rowTitleFormat=");
		builder.append(rowTitle);
		builder.append(", bubbleFormat=");
		builder.append(bubble);
		builder.append(", idBoxFormat=");
		builder.append(idBox);
		builder.append("]");
		return builder.toString();
	}

}

/*
 * Mutable builder for SheetFormats. It starts from default formats or from formats rebuilt out of
 * an existing SheetFormats, and lets a Format override any of the five parts. build then hands the
 * current references to a new SheetFormats. Calls take effect in order and later ones win:
 * withSmallColTitleFont after applyFormats discards an applied column title, and applyFormats
 * after it can replace the small font.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.newpdf.formats.BubbleFormatBuilder;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormatBuilder;
import com.altevik.testgrader.newpdf.formats.BuiltinFormat;
import com.altevik.testgrader.newpdf.formats.ColTitleFormat;
import com.altevik.testgrader.newpdf.formats.ColTitleFormatBuilder;
import com.altevik.testgrader.newpdf.formats.IdBoxFormat;
import com.altevik.testgrader.newpdf.formats.IdBoxFormatBuilder;
import com.altevik.testgrader.newpdf.formats.RowTitleFormat;
import com.altevik.testgrader.newpdf.formats.RowTitleFormatBuilder;

public final class SheetFormatsBuilder {
	private BubbleTableFormat bubbleTable;
	private ColTitleFormat colTitle;
	private RowTitleFormat rowTitle;
	private BubbleFormat bubble;
	private IdBoxFormat idBox;

	/**
	 * Each part comes from a fresh builder with no arguments, so every field holds that builder's
	 * defaults.
	 */
	public SheetFormatsBuilder() {
		this.bubbleTable = new BubbleTableFormatBuilder().build();
		this.colTitle = new ColTitleFormatBuilder().build();
		this.rowTitle = new RowTitleFormatBuilder().build();
		this.bubble = new BubbleFormatBuilder().build();
		this.idBox = new IdBoxFormatBuilder().build();
	}

	/**
	 * Each part is rebuilt through its builder seeded with the given format; a null formats throws
	 * NullPointerException at the first getter.
	 */
	public SheetFormatsBuilder(final SheetFormats formats) {
		this.bubbleTable = new BubbleTableFormatBuilder(formats.getBubbleTable()).build();
		this.colTitle = new ColTitleFormatBuilder(formats.getColTitle()).build();
		this.rowTitle = new RowTitleFormatBuilder(formats.getRowTitle()).build();
		this.bubble = new BubbleFormatBuilder(formats.getBubble()).build();
		this.idBox = new IdBoxFormatBuilder(formats.getIdBox()).build();
	}

	/**
	 * A part is replaced only when the Format returns non-null for its key, so parts the Format
	 * leaves out keep their current value. Each cast assumes the value under that key has the
	 * matching type; otherwise a ClassCastException is thrown.
	 */
	public final SheetFormatsBuilder applyFormats(Format formats) {
		{
			final BubbleTableFormat f = (BubbleTableFormat) formats.getTypedFormat(BuiltinFormat.BubbleTable);
			if(f != null) {
				this.bubbleTable = f;
			}
		}

		{
			final ColTitleFormat f = (ColTitleFormat) formats.getTypedFormat(BuiltinFormat.ColumnTitle);
			if(f != null) {
				this.colTitle = f;
			}
		}


		{
			final RowTitleFormat f = (RowTitleFormat) formats.getTypedFormat(BuiltinFormat.RowTitle);
			if(f != null) {
				this.rowTitle = f;
			}
		}

		{
			final BubbleFormat f = (BubbleFormat) formats.getTypedFormat(BuiltinFormat.Bubble);
			if(f != null) {
				this.bubble = f;
			}
		}

		{
			final IdBoxFormat f = (IdBoxFormat) formats.getTypedFormat(BuiltinFormat.IdBox);
			if(f != null) {
				this.idBox = f;
			}
		}

		return this;
	}

	/**
	 * Starts from a default column title builder rather than the current format, so the font size
	 * of 8.5 is the only difference from the defaults.
	 */
	public final SheetFormatsBuilder withSmallColTitleFont() {
		final ColTitleFormatBuilder colTitleBuilder = new ColTitleFormatBuilder();
		colTitleBuilder.getFontFormatBuilder().fontSize(8.5);
		this.colTitle = colTitleBuilder.build();

		return this;
	}

	public final SheetFormatsBuilder setBubbleTable(BubbleTableFormat bubbleTable) {
		this.bubbleTable = bubbleTable;
		return this;
	}

	public final SheetFormatsBuilder setRowTitle(RowTitleFormat rowTitle) {
		this.rowTitle = rowTitle;
		return this;
	}

	public final SheetFormatsBuilder setIdBox(IdBoxFormat idBox) {
		this.idBox = idBox;
		return this;
	}

	/**
	 * Can be called repeatedly; each SheetFormats built this way shares the builder's current
	 * format objects.
	 */
	public final SheetFormats build() {
		return new SheetFormats(bubbleTable, colTitle, rowTitle, bubble, idBox);
	}

}

/*
 * Fixed page sizes stored as integer thousandths, with conversions to doubles by dividing by 1000,
 * to AWT geometry and to PDFBox rectangles, plus lookup by constant name.
 */
package com.altevik.testgrader.model;

import com.altevik.testgrader.util.EnumLookup;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public enum PaperSize {
	
	LETTER(612000,792000),
	A4(595276,841890),
	CARD_5by3(360000,216000);
	
	private Dimension size;
	
	PaperSize(int width, int height) {
		size = new Dimension(width, height);
	}
	
	public final Dimension getSize() {
		return size;
	}

	public final Dimension2D getScaledSize() {
		return new PageSize(getWidthInches(), getHeightInches());
	}

	public final double getWidthInches() {
		// LETTER gives 612000 / 1000 = 612.0, and A4 gives 595.276.
		return (double) size.width / 1000.0;
	}
	
	public final double getHeightInches() {
		return (double) size.height / 1000.0;
	}
	
	public final  Rectangle2D toRectangle() {
		return new Rectangle2D.Double(0, 0, getWidthInches(), getHeightInches());
	}

	public final PDRectangle toPDRectangle() {
		if(this == PaperSize.A4)
			return PDRectangle.A4;
		else if(this == PaperSize.LETTER)
			return PDRectangle.LETTER;
		
		
		// Sizes without a PDFBox constant get a rectangle built from the divided values; for
		// example, CARD_5by3 becomes 360 by 216.
		return new PDRectangle((float) getWidthInches(), (float) getHeightInches());
	}
	
	private static final EnumLookup<PaperSize> LOOKUP = new EnumLookup<PaperSize>(PaperSize.class);

	public static PaperSize forName(String name) {
		return LOOKUP.find(name);
	}

}

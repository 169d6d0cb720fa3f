/*
 * Supplies a page layout's size and drawing constants: width and height are per-instance fields
 * fixed at 14000 by 12875, while margin and line width come from static methods that need no
 * instance.
 */
package com.altevik.testgrader.pdfcontent;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontResolver;
import com.altevik.testgrader.newpdf.format.LineStyle;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

public final class PageLayout {
	/**
	 * Set only by these initializers and never reassigned, so every instance reports the same
	 * size.
	 */
	private int pageWidth  = 14000;
	private int pageHeight = 12875;
	
	static {
		new LineStyle(
			new float[] { 0, 1.5f }, 2.5f, 0.5, Color2.BLACK, LineStyle.LineJoin.MITER, LineStyle.LineCap.ROUND_CAP);
	}
	
	public PageLayout(AnswerSheetDefinition answerSheetDef) {
		final String[] letters = AnswerSheetDefinition.LETTER_CHARS;
		TextStyle rollNumberTextStyle = new TextStyle(PDType1Font.HELVETICA_OBLIQUE, 8.5f);
		answerSheetDef.getIdCharacters();
		TextStyle labelStyle = new TextStyle(PDType1Font.HELVETICA_OBLIQUE, 8.0f); 
		TextStyle circleCharStyle = new TextStyle(FontResolver.resolve(FontFamily.ZapfDingbats, FontStyle.REGULAR), 9f);
	}

	public final int getPageWidth() {
		return pageWidth;
	}
	
	/**
	 * Static, so callers can read it without an answer sheet definition.
	 */
	public static double getMargin() {
		return 30.0;
	}
	

	public static float getLineWidth() {
		return 5.5f;
	}
	
	public final int getPageHeight() {
		return pageHeight;
	}
}

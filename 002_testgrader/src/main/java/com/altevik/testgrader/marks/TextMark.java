/*
 * Shows a fixed string in 9-point ZapfDingbats in a gray of level 0.3, placed relative to the
 * given point. Subclasses only choose the string.
 */
package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontResolver;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.pdfcontent.TextStyle;

public class TextMark implements Mark {
	private static final TextStyle DEFAULT_FONT = new TextStyle(FontResolver.resolve(FontFamily.ZapfDingbats, FontStyle.REGULAR), 9.0F);

	private static final Color2 DEFAULT_COLOR = Color2.gray(0.3D);
	/**
	 * Every mark uses the same shared font and colour; neither can be changed per instance.
	 */
	private final TextStyle font = DEFAULT_FONT;
	private final Color2 color = DEFAULT_COLOR;
	private final String text;

	public TextMark(String text) {
		this.text = text;
	}

	@Override
	public final void draw(DrawingTarget target, float x, float y) {
		target.beginText();
		// The text origin is moved by -2.5 in x and -2 in y from the point, e.g. (100, 50) starts
		// the text at (97.5, 48).
		target.setTextMatrix(x - 2.5F, y - 2.0F);
		target.setColor(this.color);
		target.setTextStyle(this.font);
		target.showText(this.text);
		target.endText();
	}
}

package com.altevik.testgrader.pdfcontent;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * Defines content stream text settings: font, font size and an optional color.
 * 
 */
public final class TextStyle {
	/**
	 * All fields are final, so a style never changes after construction.
	 */
	private final Color2 color;
	private final PDFont    font;
	private final float     fontSize;
	
	/**
	 * Constructs a {@code TextStyle} with given {@code font} and {@code fontSize}.
	 * @param font the font
	 * @param fontSize of the font
	 */
	public TextStyle(PDFont font, float fontSize) {
		// A null color means no color is set when the style is applied.
		this(font, fontSize, null /* color */);
	}
	
	/**
	 * Constructs a {@code TextStyle} with given {@code font}, {@code fontSize} and {@code color}.
	 * @param font the font
	 * @param fontSize of the font
	 * @param color the color, or null
	 */
	public TextStyle(PDFont font, float fontSize, Color2 color) {
		this.font = font;
		this.fontSize = fontSize;
		this.color = color;
	}

	/**
	 * @return content stream font
	 */
	public final PDFont getFont() {
		return font;
	}

	/**
	 * @return content stream font size
	 */
	public final float getFontSize() {
		return fontSize;
	}

	/**
	 * @return color to set, or null if no color to set is needed
	 */
	public final Color2 getColor() {
		return color;
	}
	
	/**
	 * Returns the width of the given text in PDF user units.
	 * @param text
	 * @return the text width
	 */
	public final float measureWidth(String text) {
		// The width from stringWidth is scaled in thousandths per point. For example, 500 units at
		// 12 pt gives 500 × 12 / 1000 = 6 user units.
		final float w = ExamUtils.measureText(font, text) * fontSize / 1000f;
		return w;
	}
}

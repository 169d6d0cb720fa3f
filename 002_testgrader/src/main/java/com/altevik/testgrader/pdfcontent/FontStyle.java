package com.altevik.testgrader.pdfcontent;

/**
 * Specifies the style of a font.
 * 
 */
public enum FontStyle {
	/**
	 * FontStyleParser also maps "normal" to REGULAR and "bold-italic" to BOLD_ITALIC.
	 */
	REGULAR,
	BOLD,
	ITALIC,
	BOLD_ITALIC
}

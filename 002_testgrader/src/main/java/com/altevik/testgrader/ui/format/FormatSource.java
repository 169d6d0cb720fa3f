/*
 * Describes formatted content that can be edited as per-style text, validated into a replacement
 * source, and rendered into a preview file.
 */
package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.model.sheetelements.SheetElementType;

import java.io.File;

public interface FormatSource {

	String getTitle();
	
	String getContent();
	
	SheetElementType[] getStyles();
	
	SheetElementType getDefaultStyle();

	FormatSourceProvider validateContent();

	ContentValidationResult getError();

	String getFormattedText();

	boolean generatePreview(File dest) throws Exception;
}

package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;

/**
 * AcceptAllFilter accepts without acting; FileWritingFilter saves the document, then accepts.
 */
public interface FormatFilter {

	/**
	 * Doesn't close the wrapper
	 * @return true if this filter accepts/is satisfied with this format
	 */
	public boolean accept(PdfDocumentWrapper outputFormat);
}

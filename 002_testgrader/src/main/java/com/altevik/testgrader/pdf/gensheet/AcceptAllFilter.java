/*
 * A format filter that accepts every PDF document without inspecting it.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;

public final class AcceptAllFilter implements FormatFilter {
	
	/**
	 * One shared instance serves all callers, since the filter holds no state.
	 */
	public static final FormatFilter ACCEPT_ALL = new AcceptAllFilter();

	@Override
	public boolean accept(PdfDocumentWrapper outputFormat) {
		//noop
		return true;
	}

}

/*
 * Measures the height of the footer text and of the ID prompt on a scratch, uncompressed PDF. The
 * PDF uses the model's paper size and format. A measure stays 0 when its feature is absent.
 */
package com.altevik.testgrader.newpdf.layout;

import org.apache.commons.lang3.StringUtils;

import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.newpdf.format.PDFDocumentBuilder;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.pdf.gensheet.IdPromptPrinter;
import com.altevik.testgrader.pdf.tools.PdfFormatDefaults;
import com.altevik.testgrader.pdf.tools.PdfSizeEstimator;

public final class PdfMeasurer {
	private double	textMeasure	= 0;
	private double	sheetMeasure	= 0;

	public PdfMeasurer(final AnswerSheetDefinition model) {
		try {
			final boolean isFooterPresent = StringUtils.isNotBlank(model.getFooter());
			final boolean isIdPromptRequired = model.getIdType().isIdPromptRequired();

			// When neither a footer nor an ID prompt is needed, no document is created and both
			// measures stay 0.
			if ((isFooterPresent || isIdPromptRequired)) {

				// Try-with-resources closes the scratch document once measuring is done, even if a
				// measurement throws.
				try(PdfDocumentWrapper pdf = new PDFDocumentBuilder().paperSize(model.getPaperSize()).compressPdf(false).build()) {

					final ParseContext ctx = PdfFormatDefaults.loadFormat(model, pdf);

					if (isFooterPresent) {
						this.textMeasure = PdfSizeEstimator.measureContentHeight(model.getFooter(), ctx);
					}
					if (isIdPromptRequired) {
						// The ID prompt is measured at the default table height from TableLayouts.
						this.sheetMeasure = IdPromptPrinter.measureHeight(model, ctx, TableLayouts.getDefaultHeight());
					}
				}
			}
		}
		catch (final Throwable exc) {
			// Any failure, including a checked one, leaves the constructor unchanged and
			// undeclared by way of rethrow.
			throw rethrow(exc);
		}
	}

	public final double getTextMeasure() {
		return this.textMeasure;
	}

	public final double getSheetMeasure() {
		return this.sheetMeasure;
	}

	// rethrows a checked exception without declaring or wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The erased cast throws the original Throwable; the return type only lets the caller
		// write "throw".
		throw (T) thrown;
	}
}

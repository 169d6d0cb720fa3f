/*
 * Estimates how many pages an answer sheet's footer needs. It lays the footer out in a scratch PDF
 * with the exam's paper size and measures the height of the resulting bounds.
 */
package com.altevik.testgrader.pdf.tools;

import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.newpdf.format.PDFDocumentBuilder;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.pdf.gensheet.FooterSection;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public final class PdfSizeEstimator {
  /**
   * Layout area whose width is TableLayouts.getDefaultHeight() and whose height is 1000, shared by
   * every measurement.
   */
  private static final Rectangle2D PAGE_RECT = new Rectangle2D.Double(
    0, 0, TableLayouts.getDefaultHeight(), 1000.0
  );
  
  private static double measureHeight(AnswerSheetDefinition exam) throws IOException, ReflectiveOperationException {
    if (StringUtils.isBlank(exam.getFooter())) { // nothing to measure
      return 0;
    }
    
    // An uncompressed scratch document, closed by try-with-resources; it supplies the resource
    // cache that the format's fonts are attached from.
    try (PdfDocumentWrapper pdf = new PDFDocumentBuilder()
      .paperSize(exam.getPaperSize())
      .compressPdf(false)
      .build())
    {
      ParseContext context = PdfFormatDefaults.loadFormat(exam, pdf);
      return measureContentHeight(exam.getFooter(), context);
    }
  }
  
  public static double measureContentHeight(String footerText, ParseContext context) {
    FooterSection fs = new FooterSection(footerText, context, PAGE_RECT);
    return fs.getFooter().resolveBounds().getHeight();
  }
  
  public static int estimatePages(AnswerSheetDefinition exam) {
    if (StringUtils.isBlank(exam.getFooter())) { // nothing to measure
      return 0;
    }
    
    try {
      // The threshold is 16: a height of 15.9 gives 1 page, and 16 or more gives 2; a blank footer
      // gave 0 above.
      if (measureHeight(exam) < 16) {
        return 1;
      } else {
        return 2;
      }
    } catch (IOException | ReflectiveOperationException e) {
      return 1; // fallback
    }
  }
}

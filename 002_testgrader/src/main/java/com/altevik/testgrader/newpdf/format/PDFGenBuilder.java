/*
 * Fluent collector of everything needed to generate a PDF: content strings, parse context, layout,
 * image loader, listener, output target and two flags. Setters only store values, and gen hands
 * them all to ExamUtils.generatePdf in one call. Setters may therefore be called in any order, and
 * a repeated call overwrites the earlier value.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.parse.ImageLoader;
import com.altevik.testgrader.newpdf.parse.ParseContext;

import java.io.File;

/** Collects the inputs for generating a PDF. */
public class PDFGenBuilder {

  /**
   * Default listener, so gen never passes null unless pdfGenListener is given null.
   */
  private static final Selectable NO_OP_LISTENER = new NoOpCallback();

  private String[] contents;
  private com.altevik.testgrader.pdf.gensheet.FormatFilter docSaver;

  private ParseContext parseContext;
  private DocLayout layout;
  private ImageLoader imageLoader;
  private Selectable listener = NO_OP_LISTENER;
  /**
   * PDF compression is on and missing fonts do not throw unless the setters change these flags.
   */
  private boolean compressPdf = true;
  private boolean throwOnMissingFonts = false;
  private File pdfFile;

  public PDFGenBuilder content(String[] contents) {
    this.contents = contents;
    return this;
  }
  
  /**
   * Replaces any earlier content with a one-element array.
   */
  public PDFGenBuilder content(String content) {
    this.contents = new String[]{content};
    return this;
  }

  public PDFGenBuilder format(ParseContext parseContext) {
    this.parseContext = parseContext;
    return this;
  }

  public PDFGenBuilder layout(DocLayout layout) {
    this.layout = layout;
    return this;
  }

  public PDFGenBuilder imageProvider(ImageLoader imageLoader) {
    this.imageLoader = imageLoader;
    return this;
  }

  public PDFGenBuilder pdfGenListener(Selectable sel) {
    listener = sel;
    return this;
  }
  
  public PDFGenBuilder isCompressPdf(boolean compress) {
    this.compressPdf = compress;
    return this;
  }
  
  public PDFGenBuilder isThrowOnMissingFonts(boolean throwOnMissing) {
    this.throwOnMissingFonts = throwOnMissing;
    return this;
  }
  
  public PDFGenBuilder pdfFile(File pdfFile) {
    this.pdfFile = pdfFile;
    return this;
  }
  
  public PDFGenBuilder pdfDocSaver(com.altevik.testgrader.pdf.gensheet.FormatFilter docSaver) {
    this.docSaver = docSaver;
    return this;
  }

  /** Generate the PDF. */
  public PDFGenResult gen() {
    return com.altevik.testgrader.newpdf.score.ExamUtils.generatePdf(contents, parseContext, layout, imageLoader,
        listener, doGetPdfDocSaver(), compressPdf, throwOnMissingFonts);
  }

  /**
   * An explicit doc saver takes precedence over pdfFile regardless of call order; otherwise a new
   * FileWritingFilter is created over pdfFile on each gen call.
   */
  private com.altevik.testgrader.pdf.gensheet.FormatFilter doGetPdfDocSaver() {
    if (this.docSaver != null) {
      return this.docSaver;
    } else {
      return new com.altevik.testgrader.pdf.gensheet.FileWritingFilter(pdfFile);
    }
  }

}

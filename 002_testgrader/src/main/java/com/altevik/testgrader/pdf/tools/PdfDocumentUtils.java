/*
 * Static helpers around PDFBox that count a file's pages, convert a PDRectangle to a Java2D
 * rectangle and read a content stream's resources.
 */
package com.altevik.testgrader.pdf.tools;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfDocumentUtils {
  private static final Logger LOG = LoggerFactory.getLogger(PdfDocumentUtils.class);
  
  /**
   * Returns 0 and logs when loading throws an IOException; the finally block closes the document
   * either way.
   */
  public static int countPages(File pdfFile) {
    PDDocument doc = null;
    try {
      doc = PDDocument.load(pdfFile);
      
      return doc.getNumberOfPages();
    } catch (IOException e) {
      LOG.error("Failed to process pdf file.", e);
      
      return 0;
    } finally {
      closeQuietly(doc);
    }
  }
  
  /**
   * Accepts null so it can run in finally when loading failed before doc was assigned.
   */
  private static void closeQuietly(PDDocument doc) {
    if (doc == null) { return; }
    
    try {
      doc.close();
    } catch (IOException e) {
      // closing failures are ignored
    }
  }
  
  /**
   * The lower-left corner becomes x/y; e.g. corners (10,20) and (110,220) give width 100 and
   * height 200.
   */
  public static Rectangle2D toRectangle2D(PDRectangle rect) {
    float x = rect.getLowerLeftX();
    float y = rect.getLowerLeftY();
    float w = rect.getUpperRightX() - x;
    float h = rect.getUpperRightY() - y;
    return new Rectangle2D.Float(x, y, w, h);
  }
  
  /**
   * Reads the stream's private resources field by reflection; any failure prints the stack trace
   * and returns null.
   */
  public static PDResources getResources(PDPageContentStream contentStream) {
    try {
      Field field = contentStream.getClass().getDeclaredField("resources");
      field.setAccessible(true);
      return (PDResources) field.get(contentStream);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return null;
  }
}

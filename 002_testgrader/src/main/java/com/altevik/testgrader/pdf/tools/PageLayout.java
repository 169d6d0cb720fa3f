/*
 * Supplies page geometry: a fixed left margin and the default page size.
 */
package com.altevik.testgrader.pdf.tools;

import java.awt.PageAttributes;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public final class PageLayout {
  
  private static float A4_HEIGHT = PDRectangle.A4.getHeight();
  private static float A4_WIDTH = PDRectangle.A4.getWidth();
  
  // half the width difference between a 612pt wide page and A4, scaled by 1000
  private static int LEFT_MARGIN = Math.round(
    (612f - A4_WIDTH) * 1000 / 2);
  
  public static int getLeftMargin() { return LEFT_MARGIN; }
  
  public static PDRectangle getPageSize() {
    PageAttributes pageAtts = new PageAttributes();
    // A fresh PageAttributes reports AWT's locale-based default media; anything but ISO A4 yields
    // Letter, and a copy is returned so callers cannot alter the shared constants.
    return pageAtts.getMedia() == PageAttributes.MediaType.ISO_A4
      ? RectangleUtils.copyRect(PDRectangle.A4)
      : RectangleUtils.copyRect(PDRectangle.LETTER);
  }
}

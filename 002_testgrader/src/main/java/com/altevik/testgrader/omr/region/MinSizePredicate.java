/*
 * Accepts a region only if its bounding box is at least the given width and height. The limits are
 * given in centimetres and converted to pixels using the horizontal and vertical DPI separately.
 */
package com.altevik.testgrader.omr.region;

import com.google.common.base.Predicate;
import com.altevik.testgrader.omr.Dpi;

import java.awt.Point;
import java.awt.Rectangle;

public final class MinSizePredicate implements Predicate<PointRegion> {
  //###################################################################
  //# Data
  //###################################################################
  private final double minWidth;
  private final double minHeight;

  public MinSizePredicate(Point dpi, double minWidthCm, double minHeightCm) {
    this.minWidth = new Dpi(dpi.x).toPixels(minWidthCm);
    this.minHeight = new Dpi(dpi.y).toPixels(minHeightCm);
  }

  //###################################################################
  //# Methods for Predicate
  //###################################################################
  @Override
  public final boolean apply(PointRegion region) {
    Rectangle bounds = region.getBounds();
    // Both limits are inclusive, and both must hold.
    return bounds.width >= this.minWidth && bounds.height >= this.minHeight;
  }
}

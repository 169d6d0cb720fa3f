/*
 * Accepts a region only if its bounding box is no wider and no taller than the given limits. The
 * limits are given in centimetres and converted to pixels with the horizontal and vertical DPI
 * separately.
 */
package com.altevik.testgrader.omr.region;

import com.google.common.base.Predicate;
import com.altevik.testgrader.omr.Dpi;

import java.awt.Point;
import java.awt.Rectangle;

public final class MaxSizePredicate implements Predicate<PointRegion> {
  //###################################################################
  //# Data
  //###################################################################
  private final double maxWidth;
  private final double maxHeight;

  public MaxSizePredicate(Point dpi, double maxWidthCm, double maxHeightCm) {
    this.maxWidth = new Dpi(dpi.x).toPixels(maxWidthCm);
    this.maxHeight = new Dpi(dpi.y).toPixels(maxHeightCm);
  }

  //###################################################################
  //# Methods for Predicate
  //###################################################################
  @Override
  public final boolean apply(PointRegion region) {
    Rectangle bounds = region.getBounds();
    // Both limits are inclusive, and both must hold.
    return bounds.width <= this.maxWidth && bounds.height <= this.maxHeight;
  }
}

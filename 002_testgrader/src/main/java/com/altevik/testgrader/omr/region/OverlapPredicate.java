package com.altevik.testgrader.omr.region;

import com.google.common.base.Predicate;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.Rectangle;

public final class OverlapPredicate implements Predicate<PointRegion> {
  //###################################################################
  //# Data
  //###################################################################
  private final Rectangle rect;
  private final double maxWidthDiff;
  private final double maxHeightDiff;

  public OverlapPredicate(Rectangle rect, double maxWidthDiffCm, double maxHeightDiffCm) {
    this.rect = rect;
    this.maxWidthDiff = maxWidthDiffCm;
    this.maxHeightDiff = maxHeightDiffCm;
  }

  /**
   * Return true if the bounds of the given region intersect the rectangle and their width and
   * height differ from the rectangle's by no more than the allowed relative differences.
   */
  @Override
  public final boolean apply(PointRegion region) {
    Rectangle bounds = region.getBounds();

    // A region that does not touch rect is rejected whatever its size. Rectangle.intersects is
    // also false when either rectangle has zero or negative width or height.
    if (this.rect.intersects(bounds)) {
      // Both relative limits are inclusive.
      if (ExamUtils.relativeDiff(this.rect.width, bounds.width) <= this.maxWidthDiff && ExamUtils.relativeDiff(this.rect.height, bounds.height) <= this.maxHeightDiff) {
        return true;
      }
    }
    return false;
  }
}

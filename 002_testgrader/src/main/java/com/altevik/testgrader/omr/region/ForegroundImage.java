package com.altevik.testgrader.omr.region;

import com.altevik.testgrader.omr.ImageSource;

import java.awt.Color;
import java.awt.Point;

/**
 * This class provides an image representation of a PointRegion and returns the
 * color values (ARGB or gray) from the source image, if a point is set (it's
 * "dark" as in belonging to a region), and white, if a point is not contained
 * in the region.
 */
public final class ForegroundImage extends MaskImage {
  private final ImageSource source;

  public ForegroundImage(PointRegion region, ImageSource source) {
    super(region);
    this.source = source;
  }

  /**
   * Use delegate image for coloring, if the image point is contained in the
   * region (set), or return WHITE, if not.
   *
   * @see MaskImage#getArgb(int, int)
   */
  @Override
  public final int getArgb(int x, int y) {
    // Only region pixels take the source's colour. x and y are local, so they are first shifted
    // into the source's global coordinates.
    if (isSet(x, y)) {
      Point globalPt = getPoint(x, y);

      return this.source.getArgb(globalPt.x, globalPt.y);
    } else {
      return Color.WHITE.getRGB();
    }
  }

  /**
   * Use delegate image for coloring, if the image point is contained in the
   * region (set), or return WHITE, if not.
   *
   * @see MaskImage#getGray(int, int)
   */
  @Override
  public final double getGray(int x, int y) {
    // Gray 1.0 outside the region counts as light under any threshold up to 1.0.
    if (isSet(x, y)) {
      Point globalPt = getPoint(x, y);

      return this.source.getGray(globalPt.x, globalPt.y);
    } else {
      return 1.0d;
    }
  }
}

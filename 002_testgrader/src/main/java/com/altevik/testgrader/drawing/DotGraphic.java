/*
 * Draws each point of a region as a one-unit square, after the child draws. With an image source,
 * each square is filled at once, and its green level comes from the source's gray value at that
 * point.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.omr.Coordinate;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.region.PointRegion;

public final class DotGraphic
  extends BaseGraphic
{
  private final PointRegion points;
  private final ImageSource transform;
  
  public DotGraphic(PointRegion points)
  {
    this(points, null);
  }
  
  public DotGraphic(PointRegion points, ImageSource transform)
  {
    this.points = points;
    this.transform = transform;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    super.draw(target);
    for (Coordinate p : this.points)
    {
      if (this.transform != null) {
        target.setNonStrokingColor(0.0D, this.transform.getGray(p.getX(), p.getY()), 0.0D);
      }
      // Offsetting by half a unit centres the square on the coordinate, e.g. (10, 4) spans
      // 9.5–10.5 and 3.5–4.5.
      target.addRect(p.getX() - 0.5F, p.getY() - 0.5F, 1.0F, 1.0F);
      if (this.transform != null) {
        target.fill();
      }
    }
    // Without a source, all dots share one fillAndStroke at the end.
    if (this.transform == null) {
      target.fillAndStroke();
    }
  }
}

package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.circle.SampledCircle;
import java.awt.Point;

/**
 * Draws a sampled circle, then its inside and outside sample points as 2x2 squares in two groups,
 * optionally after the figure's dots.
 */
public final class PointMarkers
  implements Drawable
{
  private final SampledCircle source;
  private final boolean withCenter;
  private final ImageSource center;
  
  public PointMarkers(SampledCircle point, boolean withCenter)
  {
    this(point, withCenter, null);
  }
  
  public PointMarkers(SampledCircle point, boolean withCenter, ImageSource centerSource)
  {
    this.source = point;
    this.withCenter = withCenter;
    this.center = centerSource;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    if (this.withCenter) {
      new DotGraphic(this.source.getFigure(), this.center).draw(target);
    }
    // restoreGraphicsState in the finally block pairs with this saveGraphicsState even if a draw call throws.
    target.saveGraphicsState();
    try
    {
      target.setLineWidth(0.5D);
      target.setStrokingColor(0.0D, 1.0D, 1.0D);
      target.addEllipse(this.source.getCenterX(), this.source.getCenterY(), this.source.getRadiusX(), this.source.getRadiusY());
      target.stroke();
      target.setNonStrokingColor(0.0D, 0.0D, 1.0D);
      for (Point insidePoint : this.source.getInsidePoints()) {
        // The -1 offsets with size 2 center each square on its point, so (5, 7) covers (4, 6) to
        // (6, 8).
        target.addRect(insidePoint.x - 1, insidePoint.y - 1, 2.0F, 2.0F);
      }
      // The inside group is filled and stroked before setNonStrokingColor changes the setting for the outside group,
      // which keeps the two groups apart.
      target.fillAndStroke();
      target.setNonStrokingColor(1.0D, 0.0D, 0.0D);
      for (Point outsidePoint : this.source.getOutsidePoints()) {
        target.addRect(outsidePoint.x - 1, outsidePoint.y - 1, 2.0F, 2.0F);
      }
      target.fillAndStroke();
    }
    finally
    {
      target.restoreGraphicsState();
    }
  }
}

/*
 * Draws each region point as a one-unit square whose stroking colour is the source's gray value at
 * that point. The drawing happens inside one saved graphics state, so the colour changes end with
 * this call.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.omr.Coordinate;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.region.PointRegion;

public final class ScaledDots
  extends BaseGraphic
{
  private final ImageSource scaleSource;
  private final PointRegion dotPoints;
  
  public ScaledDots(ImageSource scaleSource, PointRegion dotPoints)
  {
    this.scaleSource = scaleSource;
    this.dotPoints = dotPoints;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    target.saveGraphicsState();
    try
    {
      super.draw(target);
      for (Coordinate p : this.dotPoints)
      {
        target.setStrokingColor((float)this.scaleSource.getGray(p.getX(), p.getY()));
        target.addRect(p.getX() - 0.5F, p.getY() - 0.5F, 1.0F, 1.0F);
        // Each square is painted on its own because the colour changes per point; one shared paint
        // would use only the last colour.
        target.fillAndStroke();
      }
    }
    finally
    {
      // Runs even if a draw call throws, so it always pairs with the saveGraphicsState above.
      target.restoreGraphicsState();
    }
  }
}

/*
 * Strokes a straight line between two integer points after the child draws, using the current
 * stroke settings.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import java.awt.Point;

public final class Segment
  extends BaseGraphic
{
  private final Point from;
  private final Point to;
  
  public Segment(Point from, Point to)
  {
    this.from = from;
    this.to = to;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    super.draw(target);
    // The Point fields are read at draw time, not at construction.
    target.moveTo(this.from.x, this.from.y);
    target.lineTo(this.to.x, this.to.y);
    target.stroke();
  }
}

/*
 * Strokes a straight line after the child draws. The end points are copied from an AxisLine when
 * the segment is built, and the current stroke settings are used.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.omr.lines.AxisLine;

public final class LineSegment
  extends BaseGraphic
{
  private final float startX;
  private final float startY;
  private final float endX;
  private final float endY;
  
  /**
   * Reads the four coordinates once into float fields, so later reads of the AxisLine do not
   * affect this segment.
   */
  public LineSegment(AxisLine l)
  {
    this(l.getX(), l.getY(), l.getEndX(), l.getEndY());
  }
  
  private LineSegment(float startX, float startY, float endX, float endY)
  {
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    super.draw(target);
    target.moveTo(this.startX, this.startY);
    target.lineTo(this.endX, this.endY);
    target.stroke();
  }
}

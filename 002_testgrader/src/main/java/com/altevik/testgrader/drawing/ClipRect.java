/*
 * Outlines a rectangle: the child draws first, then the rectangle's path is added and stroked with
 * the current stroke settings.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import java.awt.Rectangle;

public final class ClipRect
  extends BaseGraphic
{
  private final Rectangle clipArea;
  
  public ClipRect(Rectangle clipArea)
  {
    this.clipArea = clipArea;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    super.draw(target);
    target.addRect(this.clipArea);
    target.stroke();
  }
}

/*
 * Adds the circle's ellipse to the path. An unmarked circle is then only stroked; any other circle
 * is filled with dark red and stroked.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.omr.circle.Circle;

/**
 * Draws a Circle's bounds. Dark circles return early and skip the saveGraphicsState and restoreGraphicsState pair.
 */
public final class RectOutline
  implements Drawable
{
  private final Circle rect;
  
  public RectOutline(Circle rect)
  {
    this.rect = rect;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    target.addEllipse(this.rect.getCenterX(), this.rect.getCenterY(), this.rect.getRadiusX(), this.rect.getRadiusY());
    if (this.rect.isUnmarked())
    {
      target.stroke();
      return;
    }
    // The save and restore pair keeps the red fill colour from reaching later drawing on the
    // target.
    target.saveGraphicsState();
    target.setNonStrokingColor(0.75D, 0.0D, 0.0D);
    target.closeAndFillAndStroke();
    target.restoreGraphicsState();
  }
}

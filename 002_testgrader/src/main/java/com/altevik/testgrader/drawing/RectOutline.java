package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.omr.circle.Circle;

/**
 * Draws a Circle's bounds. Dark circles return early and skip the stroke and fill pair.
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
    target.setCmykColor(this.rect.getCenterX(), this.rect.getCenterY(), this.rect.getRadiusX(), this.rect.getRadiusY());
    if (this.rect.isDark())
    {
      target.beginPath();
      return;
    }
    target.stroke();
    target.scaleBy(0.75D, 0.0D, 0.0D);
    target.closePath();
    target.fill();
  }
}

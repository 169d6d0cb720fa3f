/*
 * Sets a dashed or solid line style of the chosen width on the target, then draws an optional
 * child under that style. The setters return this, so they can be chained before draw.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.LineStyle;

public final class StrokeStyle
  implements Drawable
{
  /**
   * Width is zero by default; setWidth narrows the double to a float.
   */
  private float width = 0.0F;
  private boolean dashed = false;
  private Drawable child;
  
  public final StrokeStyle setWidth(double width)
  {
    this.width = ((float)width);
    return this;
  }
  
  public final StrokeStyle setDashed()
  {
    this.dashed = true;
    return this;
  }
  
  public final StrokeStyle setSolid()
  {
    this.dashed = false;
    return this;
  }
  
  public final StrokeStyle setChild(Drawable child)
  {
    this.child = child;
    return this;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    StrokeStyle style = this;
    // The dashed style passes the pattern {0, 1.5} with a round join and cap. The solid style
    // takes BorderStyle2.Solid's pattern. Both use the stored width.
    target.setLineStyle(this.dashed ? new LineStyle(new float[] { 0.0F, 1.5F }, 2.5F, style.width, null, LineStyle.LineJoin.ROUND, LineStyle.LineCap.ROUND_CAP) : new LineStyle(BorderStyle2.Solid.getLineStyle(), style.width, null));
    if (this.child != null) {
      this.child.draw(target);
    }
  }
}

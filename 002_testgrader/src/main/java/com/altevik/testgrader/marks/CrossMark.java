package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.LineStyle;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;

/**
 * Two diagonal strokes forming an X inside a bubble of the given radius.
 */
public final class CrossMark
  implements Mark
{
  private final LineStyle stroke;
  private final float halfSize;
  
  public CrossMark()
  {
    this(MarkStyles.THIN_STROKE, 3.25F);
  }
  
  /**
   * For the default radius of 3.25, halfSize is about 2.298, so the X's corners lie on the circle.
   */
  private CrossMark(LineStyle stroke, float halfSize)
  {
    this.stroke = stroke;
    // Half the side of the square inscribed in a circle of the given radius
    this.halfSize = ((float)Math.cos(0.7853981633974483D) * halfSize);
  }
  
  public CrossMark(BubbleFormat format)
  {
    // A null radius throws NullPointerException here, because there is no fallback as in
    // CircleOutline.
    this(MarkStyles.THIN_STROKE, (float)format.getRadius().getValue());
  }
  
  @Override
  public final void draw(DrawingTarget target, float centerX, float centerY)
  {
    target.moveTo(centerX - this.halfSize, centerY - this.halfSize);
    target.lineTo(centerX + this.halfSize, centerY + this.halfSize);
    target.moveTo(centerX - this.halfSize, centerY + this.halfSize);
    target.lineTo(centerX + this.halfSize, centerY - this.halfSize);
    // The style is set after both diagonals and before stroke.
    target.setLineStyle(this.stroke);
    target.stroke();
  }
}

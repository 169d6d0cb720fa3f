/*
 * Strokes a circle outline around a given centre, with the radius and line style taken from a
 * bubble format or from defaults.
 */
package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.LineStyle;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;

public final class CircleOutline
  implements Mark
{
  private final float radius;
  private final LineStyle stroke;
  
  public CircleOutline()
  {
    this.radius = 3.25F;
    this.stroke = MarkStyles.THIN_STROKE;
  }
  
  public CircleOutline(BubbleFormat format)
  {
    // A missing or zero radius falls back to 3.25; e.g. a format radius of 4 gives 4, and a radius
    // of 0 gives 3.25.
    this.radius = ((format.getRadius() == null) || (format.getRadius().getValue() == 0.0D) ? 3.25F : (float)format.getRadius().getValue());
    this.stroke = (format.getLineStyle() == null ? MarkStyles.THIN_STROKE : format.getLineStyle().toLineStyle());
  }
  
  @Override
  public final void draw(DrawingTarget target, float centerX, float centerY)
  {
    target.setLineStyle(this.stroke);
    target.addCircle(centerX, centerY, this.radius);
    target.stroke();
  }
}

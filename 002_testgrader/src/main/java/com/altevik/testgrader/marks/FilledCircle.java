/*
 * Fills and strokes a circle at a given centre. The radius, line style and fill colour come from a
 * bubble format, and each falls back to a default when absent.
 */
package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.LineStyle;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;

public final class FilledCircle
  implements Mark
{
  private final float radius;
  private final LineStyle stroke;
  private final Color2 fill;
  
  public FilledCircle()
  {
    this.radius = 3.25F;
    this.stroke = MarkStyles.THIN_STROKE;
    this.fill = MarkStyles.GRAY;
  }
  
  public FilledCircle(BubbleFormat format)
  {
    // A null or zero radius becomes 3.25, the same rule CircleOutline uses.
    this.radius = ((format.getRadius() == null) || (format.getRadius().getValue() == 0.0D) ? 3.25F : (float)format.getRadius().getValue());
    this.stroke = (format.getLineStyle() == null ? MarkStyles.THIN_STROKE : format.getLineStyle().toLineStyle());
    this.fill = (format.getFill() == null ? MarkStyles.GRAY : format.getFill());
  }
  
  @Override
  public final void draw(DrawingTarget target, float centerX, float centerY)
  {
    target.setLineStyle(this.stroke);
    // The fill colour must be set before fillAndStroke, which paints the interior with the current
    // non-stroking colour.
    target.setNonStrokingColor(this.fill);
    target.addCircle(centerX, centerY, this.radius);
    target.fillAndStroke();
  }
}

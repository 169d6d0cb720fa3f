package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.LineStyle;
import com.altevik.testgrader.newpdf.format.LineStyleDefnBuilder;
import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;

public final class RingMark
  implements Mark
{
  private static final LineStyle DEFAULT_STROKE = new LineStyleDefnBuilder().style(BorderStyle2.Solid).thickness(1.5D).color(Color2.DEFAULT).build();
  private static final Color2 DEFAULT_FILL = Color2.gray(0.95D);
  private final LineStyle stroke;
  private final Color2 fill;
  private final float radius;
  
  public RingMark()
  {
    this(DEFAULT_STROKE, DEFAULT_FILL, 3.25F);
  }
  
  private RingMark(LineStyle stroke, Color2 fill, float radius)
  {
    this.stroke = stroke;
    this.fill = fill;
    this.radius = radius;
  }
  
  public RingMark(BubbleFormat format)
  {
    // The format's radius is used as given, with no fallback to a default as CircleOutline has.
    this(DEFAULT_STROKE, DEFAULT_FILL, (float)format.getRadius().getValue());
  }
  
  @Override
  public final void draw(DrawingTarget target, float centerX, float centerY)
  {
    target.setLineStyle(this.stroke);
    target.setNonStrokingColor(this.fill);
    // The drawn radius is 0.2 smaller, e.g. 3.25 is drawn at 3.05. With a 1.5-wide stroke, the
    // outer edge then reaches 3.8.
    target.addCircle(centerX, centerY, this.radius - 0.2F);
    target.fillAndStroke();
  }
}

/*
 * Sets the target's stroking colour from an AWT Color by turning each 0–255 channel into a 0–1
 * value, e.g. red 255 becomes 1.0.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import java.awt.Color;

public final class ColorFill
  implements Drawable
{
  private final Color color;
  
  public ColorFill(Color color)
  {
    this.color = color;
  }
  
  @Override
  public final void draw(DrawingTarget drawingTarget)
  {
    drawingTarget.setStrokingColor((double)(this.color.getRed() / 255.0F), (double)(this.color.getGreen() / 255.0F), (double)(this.color.getBlue() / 255.0F));
  }
}

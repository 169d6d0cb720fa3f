/*
 * Maps unit coordinates onto the page after the child draws, then sets red stroking and line width
 * zero.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import java.awt.Dimension;

public final class ScaleTransform
  extends BaseGraphic
{
  private final Dimension pageSize;
  private final Dimension unitSize;
  
  public ScaleTransform(Dimension pageSize, Dimension unitSize)
  {
    this.pageSize = pageSize;
    this.unitSize = unitSize;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    super.draw(target);
    float horizontalScale = this.pageSize.width / 1000.0F;
    float verticalScale = this.pageSize.height / 1000.0F;
    // Each axis scales by page size over 1000, divided by unit size, and y is negated and offset
    // by verticalScale; e.g. page width 612 and unit width 2 give an x factor of 0.612 / 2 =
    // 0.306.
    target.setTransform(horizontalScale / this.unitSize.width, 0.0F, 0.0F, -(verticalScale / this.unitSize.height), 0.0F, verticalScale);
    target.setStrokingColor(1.0D, 0.0D, 0.0D);
    target.setLineWidth(0.0D);
  }
}

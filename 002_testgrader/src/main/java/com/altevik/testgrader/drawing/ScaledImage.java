package com.altevik.testgrader.drawing;

import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.ImageSource;
import java.awt.Rectangle;

/**
 * Like ImageGraphic, but ImageUtils.toBufferedImage is called on every draw and nothing is cached.
 */
public final class ScaledImage
  extends BaseGraphic
{
  private final ImageSource source;
  private final Rectangle bounds;
  
  public ScaledImage(ImageSource source, Rectangle bounds)
  {
    this.source = source;
    this.bounds = bounds;
  }
  
  public ScaledImage(ImageSource source, int x, int y)
  {
    // Bounds default to the source's own width and height, placed at (x, y).
    this(source, new Rectangle(x, y, source.getWidth(), source.getHeight()));
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    target.saveGraphicsState();
    try
    {
      // Flip the y axis so the image is drawn upright within its bounds
      target.setTransform(1.0F, 0.0F, 0.0F, -1.0F, this.bounds.x, this.bounds.y + this.bounds.height);
      
      super.draw(target);
      ExamUtils.drawImageFit(target, ImageUtils.toBufferedImage(this.source), new Rectangle(this.bounds.width, this.bounds.height));
    }
    finally
    {
      // Runs even if conversion or drawing throws, so it always pairs with the saveGraphicsState above.
      target.restoreGraphicsState();
    }
  }
}

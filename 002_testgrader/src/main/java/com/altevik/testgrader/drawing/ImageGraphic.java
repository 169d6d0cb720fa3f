package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Draws a BufferedImage at (x, y) at the image's own pixel size.
 */
public final class ImageGraphic
  extends BaseGraphic
{
  private final BufferedImage image;
  private final Rectangle bounds;
  
  private ImageGraphic(BufferedImage image, Rectangle bounds)
  {
    this.image = image;
    this.bounds = bounds;
  }
  
  public ImageGraphic(BufferedImage image, int x, int y)
  {
    this(image, new Rectangle(x, y, image.getWidth(), image.getHeight()));
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    // restoreGraphicsState is in the finally block so it pairs with this saveGraphicsState even if drawing the child or the
    // image throws.
    target.saveGraphicsState();
    try
    {
      // Flip the y axis so the image is drawn upright within its bounds
      target.setTransform(1.0F, 0.0F, 0.0F, -1.0F, this.bounds.x, this.bounds.y + this.bounds.height);
      
      super.draw(target);
      // The image is drawn at the origin of the flipped space. For bounds (10, 20, 100, 50) that
      // origin is at (10, 70).
      ExamUtils.drawImageFit(target, this.image, new Rectangle(this.bounds.width, this.bounds.height));
    }
    finally
    {
      target.restoreGraphicsState();
    }
  }
}

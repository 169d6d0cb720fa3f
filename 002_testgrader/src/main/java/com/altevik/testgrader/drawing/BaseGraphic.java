/*
 * Base for graphics that draw an optional child first; subclasses call super.draw so the child's
 * settings apply before their own drawing.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;

public class BaseGraphic
  implements Graphic
{
  private Drawable child;
  
  public final Graphic setChild(Drawable child)
  {
    this.child = child;
    return this;
  }
  
  @Override
  public void draw(DrawingTarget target)
  {
    // A null child means nothing extra is drawn.
    if (this.child != null) {
      this.child.draw(target);
    }
  }
}

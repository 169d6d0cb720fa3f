package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;

public final class TextLabel
  extends BaseGraphic
{
  private final String text;
  private final int x;
  private final int y;
  
  public TextLabel(String text, int x, int y)
  {
    this.text = text;
    this.x = x;
    this.y = y;
  }
  
  @Override
  public final void draw(DrawingTarget target)
  {
    super.draw(target);
    // The text calls sit between beginText and endText, after the child has drawn.
    target.beginText();
    target.setTextMatrix(this.x, this.y);
    target.showText(this.text);
    target.endText();
  }
}

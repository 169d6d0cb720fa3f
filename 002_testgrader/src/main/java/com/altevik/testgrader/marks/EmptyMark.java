/*
 * Mark whose draw does nothing, used where no mark is drawn.
 */
package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.DrawingTarget;

public class EmptyMark
  implements Mark
{
  @Override
  public final void draw(DrawingTarget drawingTarget, float px, float py) {}
}

/*
 * Single operation for anything that renders itself onto a drawing target.
 */
package com.altevik.testgrader.drawing;

import com.altevik.testgrader.newpdf.format.DrawingTarget;

public abstract interface Drawable
{
  public abstract void draw(DrawingTarget drawTarget);
}

/*
 * Draws a mark on a target at the given x, y position.
 */
package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.DrawingTarget;

public abstract interface Mark
{
  public abstract void draw(DrawingTarget target, float x, float y);
}

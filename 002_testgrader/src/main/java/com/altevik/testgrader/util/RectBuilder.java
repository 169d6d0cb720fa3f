/*
 * Builds a Rectangle2D.Double from x, y, width and height, which start at zero or are copied from
 * a given rectangle, with chainable setters.
 */
package com.altevik.testgrader.util;

import java.awt.geom.Rectangle2D;

// 矩形构造器。
public final class RectBuilder {

  private double x;
  private double y;
  private double width;
  private double height;

  public RectBuilder() {}

  public RectBuilder(Rectangle2D rect) {
    // A null rectangle leaves every field at zero.
    if (rect == null) {
      return;
    }
    x = rect.getX();
    y = rect.getY();
    width = rect.getWidth();
    height = rect.getHeight();
  }

  public RectBuilder setX(double value) {
    x = value;
    return this;
  }

  public RectBuilder setY(double value) {
    y = value;
    return this;
  }

  public RectBuilder setWidth(double value) {
    width = value;
    return this;
  }

  public RectBuilder setHeight(double value) {
    height = value;
    return this;
  }

  /**
   * Each call returns a new rectangle, so the builder can be changed and reused.
   */
  public Rectangle2D build() {
    return new Rectangle2D.Double(x, y, width, height);
  }
}

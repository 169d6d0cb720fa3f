/*
 * Grows a rectangle to cover every point passed to include, keeping one IntRange per axis and
 * turning them into a Rectangle on demand.
 */
package com.altevik.testgrader.util;

import java.awt.Point;
import java.awt.Rectangle;

// 由最大的索引与最小的索引包括的矩形。
public final class BoundingBox {
	//空的矩形。
  public final static Rectangle EMPTY = new Rectangle();

  private IntRange _xRange;
  private IntRange _yRange;

  {
    _xRange = new IntRange();
    _yRange = new IntRange();
  }

  // 重新设置长宽为，该点的坐标到原来的最大的一个x边界，和y边界的范围矩形的区域。
  public final void include(int x, int y) {
    _xRange.include(x);
    _yRange.include(y);
  }

  // 重新设置长宽为，这个点到原来的最大的一个x边界，和y边界的范围矩形的区域。
  public final void include(Point point) {
    _xRange.include(point.x);
    _yRange.include(point.y);
  }

  // 返回包含所有点的矩形，如果没有点则返回空矩形。
  public final Rectangle bounds() {
    if (_xRange.isEmpty() || _yRange.isEmpty()) {
      return EMPTY;
    }
    // Widths are inclusive: points (2,3) and (5,3) give a rectangle at (2,3) of width 4 and height
    // 1.
    return new Rectangle(_xRange.getMin(), _yRange.getMin(), _xRange.length(), _yRange.length());
  }
}

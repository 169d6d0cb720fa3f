/*
 * Holds one run of same-typed columns as a half-open span from start up to, but not including,
 * end. It also counts how often the gray value changes inside that span. EdgeFinder builds these
 * runs and weighs each one by its width and change count.
 */
package com.altevik.testgrader.strip;

// 颜色带。可以理解为圈涂框内的灰线或者姓名区的形式线。
public final class ColorStrip {
  // 灰线，或者姓名去的颜色带，的类型。
  private final StripType _type;
  // 表明这个颜色带在哪里开始。
  private final int _start;
  // 表明这个颜色带在哪里结束。
  private final int _end;

  public ColorStrip(final StripType type, final int start, final int end) {
    _type = type;
    _start = start;
    _end = end;
  }

  public final StripType getType() {
    return _type;
  }

  public final int getStart() {
    return _start;
  }

  // 获取这个颜色带的长度。
  public final int getWidth() {
    return _end - _start;
  }

  // 统计颜色带内灰度改变的次数。阈值固定为0.009，minDeltaGray不参与计算。
  public final int countChanges(final double[] grays, final double minDeltaGray) {
    // This return ensures grays[_start] is read only when the span has at least one column.
    if (getWidth() <= 0) {
      return 0;
    }

    // 初始化初始时的改变数量和初始灰度为第一个灰度值。
    int numTransitions = 0;
    double previousGray = grays[_start];

    // 迭代每个灰度值，如果灰度改变了计数。
    for (int i = _start + 1; i < _end; i++) {
      final double gray = grays[i];
      // 如果两个灰度的差值不小于0.009，认为有改变。
      if (Math.abs(gray - previousGray) >= 0.009) {
        numTransitions++;
      }
      previousGray = gray;
    }

    return numTransitions;
  }

  @Override
  public final String toString() {
    return "ColorStrip [_type=" + _type + ", _start=" + _start + ", _end=" + _end + ", width=" +
        getWidth() + "]";
  }
}

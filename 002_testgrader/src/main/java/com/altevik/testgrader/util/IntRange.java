/*
 * Tracks an inclusive integer interval that starts empty (min above max) and widens as indexes are
 * included; the first include sets both ends.
 */
package com.altevik.testgrader.util;

// 整数范围。
public final class IntRange {
  // 开始。
  private int _min;
  // 结束。
  private int _max;

  public IntRange(int min, int max) {
    _min = min;
    _max = max;
  }

  public IntRange() {
    this(Integer.MAX_VALUE, Integer.MIN_VALUE);
  }

  //整数范围是否为空，根据开始值是否大于结束值来判定。
  public final boolean isEmpty() {
    return _min > _max;
  }

  public final int getMin() {
    return _min;
  }

  public final int getMax() {
    return _max;
  }

  public final int length() {
    // Inclusive count: [2, 5] has length 4.
    return _max - _min + 1;
  }

  //添加点索引，用来拓展整数的范围。
  public final void include(int index) {
    if (index < _min) {
      _min = index;
    }
    if (index > _max) {
      _max = index;
    }
  }

  //是否包含点index。
  private boolean contains(int index) {
    return index >= _min && index <= _max;
  }

  public final int distance(IntRange other) {
    // Overlap, including one range lying wholly inside the other, counts as distance 0.
    if (other != null && (other.contains(_min) || other.contains(_max)
        || this.contains(other._min))) {
      return 0;
    }
    // Disjoint ranges give the gap between facing ends: [1, 3] and [6, 8] give max(1 - 8, 6 - 3) =
    // 3.
    return Math.max(_min - other._max, other._min - _max);
  }

  @Override
  public final String toString() {
    return "[" + _min + ", " + _max + "]";
  }
}

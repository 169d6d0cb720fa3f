package com.altevik.testgrader.strip;

/**
 * 颜色带的类型。
 */
public enum StripType {
  // 黑色的颜色带
  BLACK,
  // 灰色的颜色带。
  GRAY,
  // 白色的颜色带。
  WHITE
}

/*
 * Immutable color with red, green and blue channels held as doubles, built from fractions, 0–255
 * integers, a packed hex int or a single gray level. Two flags ride along with the channels.
 * origGrayscale records that the color was made as a gray level, which lets getGray answer without
 * comparing channels. inherit marks a color produced by asInherit or inheritable, and unwrap
 * clears it again. Equality and hashing use the three channels and inherit, but not origGrayscale.
 */
package com.altevik.testgrader.newpdf.format;

import org.apache.commons.math3.util.Precision;

public class Color2 {

  public static final Color2 BLACK = gray(0d);

  public static final Color2 DEFAULT = BLACK;

  private static final Color2 WHITE = gray(1d);

  private final double red;
  private final double green;
  private final double blue;
  private final boolean origGrayscale;
  private final boolean inherit;

  public static Color2 of(double r, double g, double b) {
    return new Color2(r, g, b);
  }

  /**
   * Divides each 0–255 value by 255.0, so 51 becomes 0.2 and 255 becomes 1.0.
   */
  public static Color2 ofRgb(int r, int g, int b) {
    return new Color2(r / 255.0d, g / 255.0d, b / 255.0d);
  }

  /**
   * Create a new color using a RGB hex value.
   *
   * @param rgb - The hex value.
   * @return The color.
   */
  public static Color2 fromHex(int rgb) {
    // red value = rrggbb –> rr
    int red = ((rgb >> 16) & 0x000000FF);
    // green value = rrggbb –> gg
    int green = ((rgb >> 8) & 0x000000FF);
    // blue value = rrggbb –> bb
    int blue = (rgb & 0x000000FF);
    // For 0x336699 the shifts and masks give 51, 102 and 153, which ofRgb turns into 0.2, 0.4 and
    // 0.6.
    return ofRgb(red, green, blue);
  }

  public static Color2 gray(double val) {
    return new Color2(val);
  }

  public static Color2 grayFromInt(int intVal) {
    return new Color2(intVal / 255.0d);
  }

  public static Color2 inheritable() {
    return asInherit(BLACK);
  }

  /**
   * Copies the channels and the grayscale flag and sets inherit, so the result does not equal the
   * source color.
   */
  public static Color2 asInherit(Color2 color) {
    return new Color2(color.red, color.green, color.blue, color.origGrayscale, true);
  }

  public static Color2 unwrap(Color2 color) {
    return new Color2(color.red, color.green, color.blue, color.origGrayscale, false);
  }

  private Color2(double r, double g, double b) {
    this(r, g, b, false, false);
  }

  private Color2(double red2, double g, double b, boolean origGrayscale, boolean inherit) {
    super();
    this.red = red2;
    this.green = g;
    this.blue = b;
    this.origGrayscale = origGrayscale;
    this.inherit = inherit;
  }

  /**
   * Sets all three channels to the one level and marks origGrayscale.
   */
  private Color2(double val) {
    this(val, val, val, true, false);
  }

  public final double getRed() {
    return this.red;
  }

  public final double getGreen() {
    return this.green;
  }

  public final double getBlue() {
    return this.blue;
  }

  public final boolean isOrigGrayscale() {
    return this.origGrayscale;
  }

  /**
   * Returns null when the color is not gray. A color built from channels counts as gray when red
   * is within 0.00001 of both blue and green: of(0.5, 0.5, 0.500001) yields 0.5, while of(0.5,
   * 0.5, 0.51) yields null.
   */
  public final Double getGray() {
    if (this.origGrayscale) {
      return this.red;
    }
    return Precision.equals(this.red, this.blue, 0.00001) &&
            Precision.equals(this.red, this.green, 0.00001) ? this.red : null;
  }

  public final boolean isGray() {
    return getGray() != null;
  }

  public final boolean isInherit() {
    return this.inherit;
  }

  /**
   * Hashes the same fields that equals compares, so gray(0.5) and of(0.5, 0.5, 0.5) hash alike and
   * are equal despite their different origGrayscale.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(this.blue);
    result = prime * result + (int)(temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(this.green);
    result = prime * result + (int)(temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(this.red);
    result = prime * result + (int)(temp ^ (temp >>> 32));
    result = prime * result + (this.inherit ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Color2 other = (Color2)obj;
    // Channels are compared by exact bit pattern, so values that differ only in their last bits
    // are unequal even though getGray would treat them as matching.
    if (Double.doubleToLongBits(this.blue) != Double.doubleToLongBits(other.blue)) {
      return false;
    }
    if (Double.doubleToLongBits(this.green) != Double.doubleToLongBits(other.green)) {
      return false;
    }
    if (Double.doubleToLongBits(this.red) != Double.doubleToLongBits(other.red)) {
      return false;
    }
    if (this.inherit != other.inherit) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "Color [red=" + this.red + ", green=" + this.green + ", blue=" + this.blue +
            (this.origGrayscale ? ", origGrayscale" : "") + (this.inherit ? ", inherit" : "") +
            "]";
  }

}

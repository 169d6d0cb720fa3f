/*
 * Immutable description of one box edge: a line style, a thickness and a color. Instances are
 * built from explicit values, or re-derived from another border with the thickness resolved
 * against a Format. They are then read back as a thickness for layout spacing, turned into a
 * LineStyle for drawing, or reopened as a BorderBuilder for editing.
 */
package com.altevik.testgrader.newpdf.format;

public final class Border {

  /**
   * Shared no-line border; Borders compares against this exact instance to decide whether it can
   * skip re-resolving.
   */
  public static final Border DEFAULT = new Border(BorderStyle2.None, LengthPt.zero, Color2.BLACK);

  private final BorderStyle2 style;
  private final Length thickness;
  private final Color2 color;

  public Border(final BorderStyle2 style, final Length thickness, final Color2 color) {
    this.style = style;
    this.thickness = thickness;
    this.color = color;
  }
  
  /**
   * Keeps the style and color but replaces the thickness with one resolved by
   * ExamUtils.resolveLength against the given format.
   */
  public Border(Border border, final Format format) {
    this.style = border.style;
    this.thickness = com.altevik.testgrader.newpdf.score.ExamUtils.resolveLength(border.thickness, format);
    this.color = border.color;
  }

  public final BorderStyle2 getStyle() {
    return this.style;
  }

  public final double getThickness() {
    return this.thickness.getValue();
  }

  public final Color2 getColor() {
    return this.color;
  }

  /**
   * A border with style None counts as zero width whatever its stored thickness, so a None border
   * of 3pt yields 0.0; a null border also yields 0.0.
   */
  public static double thicknessOf(final Border border) {
    return border == null || border.style == BorderStyle2.None ? 0.0 : border.getThickness();
  }

  public final LineStyle toLineStyle() {
    return new LineStyleDefnBuilder(this.style.getLineStyle()).thickness(getThickness()).color(
      this.color).build();
  }

  public final BorderBuilder toBorderBuilder() {
    // The builder gets thickness.copy() rather than the field itself.
    return new BorderBuilder().style(this.style).thickness(this.thickness
      .copy()).color(this.color);
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.color == null) ? 0 : this.color.hashCode());
    result = prime * result + ((this.style == null) ? 0 : this.style.hashCode());
    result = prime * result + ((this.thickness == null) ? 0 : this.thickness.hashCode());
    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Border other = (Border)obj;
    if (this.color == null) {
      if (other.color != null) {
        return false;
      }
    }
    else if (!this.color.equals(other.color)) {
      return false;
    }
    // Style is compared by reference with != rather than with equals.
    if (this.style != other.style) {
      return false;
    }
    if (this.thickness == null) {
      if (other.thickness != null) {
        return false;
      }
    }
    else if (!this.thickness.equals(other.thickness)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    return "Border [style=" + this.style + ", thickness=" + this.thickness + ", color=" +
            this.color + "]";
  }

}

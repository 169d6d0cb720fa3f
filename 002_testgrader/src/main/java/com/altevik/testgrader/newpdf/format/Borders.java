/*
 * Holds one Border per side in an array indexed by Side ordinal. The first constructor fills each
 * side through ExamUtils.defaultBorder. The second derives a set from a parent set, resolving the
 * thickness of each non-default border against a Format. Callers then query single sides, test
 * whether any visible line exists or whether all sides match, or convert the side thicknesses into
 * a Margin.
 */
package com.altevik.testgrader.newpdf.format;

import java.util.Arrays;

/** The borders of the four sides of a box. */
public final class Borders {

  /**
   * Four slots, indexed by Side.ordinal(); both constructors fill every slot.
   */
  private final Border[] borders;

  public Borders(final Border top, final Border right, final Border bottom, final Border left)
  {
    this.borders = new Border[4];
    this.borders[Side.Top.ordinal()] = com.altevik.testgrader.newpdf.score.ExamUtils.defaultBorder(top);
    this.borders[Side.Right.ordinal()] = com.altevik.testgrader.newpdf.score.ExamUtils.defaultBorder(right);
    this.borders[Side.Bottom.ordinal()] = com.altevik.testgrader.newpdf.score.ExamUtils.defaultBorder(bottom);
    this.borders[Side.Left.ordinal()] = com.altevik.testgrader.newpdf.score.ExamUtils.defaultBorder(left);
  }
  
  public Borders(Borders borders, Format format) {
    this.borders = new Border[4];
    for (int i = 0; i < 4; i++) {
      // A null parent set makes every side the shared DEFAULT border.
      Border parentBorder = borders == null ? Border.DEFAULT : borders.borders[i];
      // A null slot or the exact DEFAULT instance stays DEFAULT without resolving; any other
      // border is rebuilt so its thickness is resolved against this format.
      this.borders[i] = parentBorder == null || parentBorder == Border.DEFAULT ? Border.DEFAULT :
          new Border(parentBorder, format);
    }
  }

  public final Border get(final Side side) {
    return this.borders[side.ordinal()];
  }

  /**
   * True when no side is both styled and of positive thickness; a side with a style but thickness
   * 0 still counts as empty.
   */
  public final boolean isEmpty() {
    for (final Border border : this.borders) {
      if ((border.getStyle() != BorderStyle2.None) && (border.getThickness() > 0)) {
        return false;
      }
    }
    return true;
  }

  public final Border getTop() {
    return this.borders[Side.Top.ordinal()];
  }

  public final Border getBottom() {
    return this.borders[Side.Bottom.ordinal()];
  }

  /**
   * With a null top, uniform means every side is null; otherwise every side must equal top by
   * Border.equals, so one side with a different color is enough to return false.
   */
  public final boolean isUniform() {
    final Border top = getTop();
    if (top == null) {
      for (final Border b : this.borders) {
        if (b != null) {
          return false;
        }
      }
      return true;
    }
    for (final Border b1 : this.borders) {
      if (!top.equals(b1)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Each margin side is that side's visible thickness from Border.thicknessOf, so None-styled or
   * null sides contribute 0.
   */
  public final Margin toMargin() {
    return new MarginBuilder().topPt(Border.thicknessOf(getTop())).rightPt(
      Border.thicknessOf(this.borders[Side.Right.ordinal()])).bottomPt(
      Border.thicknessOf(getBottom())).leftPt(
      Border.thicknessOf(this.borders[Side.Left.ordinal()])).build();
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(this.borders);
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
    final Borders other = (Borders)obj;
    if (!Arrays.equals(this.borders, other.borders)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    return "Borders [borders=" + Arrays.toString(this.borders) + "]";
  }

}

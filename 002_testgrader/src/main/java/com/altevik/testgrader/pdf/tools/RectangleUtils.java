/*
 * Static geometry helpers that copy and clone rectangles, shrink them by a margin, align one
 * rectangle inside another by bit flags, convert them to inclusive integer ranges and print them
 * with one decimal.
 */
package com.altevik.testgrader.pdf.tools;

import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.util.IntRange;
import com.altevik.testgrader.util.RectBuilder;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public final class RectangleUtils {
  /**
   * Builds a new PDRectangle from the lower-left corner and the size.
   */
  public static PDRectangle copyRect(PDRectangle rect) {
    return new PDRectangle(
      rect.getLowerLeftX(),
      rect.getLowerLeftY(),
      rect.getWidth(),
      rect.getHeight());
  }
  
  public static Rectangle2D cloneRect(Rectangle2D src) {
    return src == null ? null : (Rectangle2D) src.clone();
  }
  
  /**
   * Margins are negated and then subtracted, so the rectangle shrinks: (0,0,100,50) with
   * left/right 10 and top/bottom 5 becomes (10,5,80,40). x moves by the left margin and y by the
   * bottom margin.
   */
  public static Rectangle2D insetRect(Rectangle2D src, Margin margin) {
    double t = -margin.getTop();
    double r = -margin.getRight();
    double b = -margin.getBottom();
    double l = -margin.getLeft();
    
    return new Rectangle2D.Double(
      src.getX() - l,
      src.getY() - b,
      src.getWidth() + l + r,
      src.getHeight() + t + b
    );
  }
  
  /**
   * Flags 16, 32 and 64 put src at the container's min y, max y or vertical centre, and flags 1, 2
   * and 4 at its left edge, right edge or horizontal centre. On each axis the lowest set flag
   * wins, and with no flag the position stays as it is. src is changed in place and returned, with
   * x and y rounded.
   */
  public static Rectangle alignRect(Rectangle src, Rectangle container, int align) {
    double w = src.getWidth();
    double h = src.getHeight();
    
    double y = src.y;
    double x = src.x;
    
    // E.g. a 20x10 src in container (0,0,100,50) with flags 4|64 gets y=25-5=20 and x=50-10=40.
    if (ExamUtils.hasFlag(align, 16))
      y = container.getMinY();
    else
      if (ExamUtils.hasFlag(align, 32))
        y = container.getMaxY() - h;
      else
        if (ExamUtils.hasFlag(align, 64)) {
          y = container.getCenterY() - h / 2;
        }
    
    if (ExamUtils.hasFlag(align, 1))
      x = container.getX();
    else
      if (ExamUtils.hasFlag(align, 2))
        x = container.getMaxX() - w;
      else
        if (ExamUtils.hasFlag(align, 4))
          x = container.getCenterX() - w / 2;
    
    src.setRect((int) Math.round(x), (int) Math.round(y), src.width, src.height);
    
    return src;
  }
  
  /**
   * Builds the result from the computed position without changing src, and does no rounding.
   */
  public static Rectangle2D alignRect2D(Rectangle2D src, Rectangle2D container, int align) {
    double w = src.getWidth();
    double h = src.getHeight();
    
    double y = src.getY();
    double x = src.getX();
    
    // the align flags have the same meaning as in alignRect
    if (ExamUtils.hasFlag(align, 16))
      y = container.getMinY();
    else
      if (ExamUtils.hasFlag(align, 32))
        y = container.getMaxY() - h;
      else
        if (ExamUtils.hasFlag(align, 64)) {
          y = container.getCenterY() - h / 2;
        }
    
    if (ExamUtils.hasFlag(align, 1))
      x = container.getX();
    else
      if (ExamUtils.hasFlag(align, 2))
        x = container.getMaxX() - w;
      else
        if (ExamUtils.hasFlag(align, 4))
          x = container.getCenterX() - w / 2;
    
    return new RectBuilder()
      .setX(x)
      .setY(y)
      .setWidth(w)
      .setHeight(h)
      .build();
  }
  
  public static IntRange toRange(Rectangle rect) {
    // The end is inclusive: x=10 with width 5 gives 10..14, and width 0 gives an end below the
    // start.
    return new IntRange(rect.x, rect.x + rect.width - 1);
  }
  
  /**
   * The pattern prints one decimal and no leading zero below 1, e.g. 0.5 as ".5" and 12.34 as
   * "12.3".
   */
  private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("##.0");
  
  public static String describeRect(Rectangle2D rect) {
    if (rect == null) {
      return "null";
    }
    
    StringBuilder sb = new StringBuilder();
    sb.append("[x=");
    sb.append(DECIMAL_FORMAT.format(rect.getX()));
    sb.append(",y=");
    sb.append(DECIMAL_FORMAT.format(rect.getY()));
    sb.append(",w=");
    sb.append(DECIMAL_FORMAT.format(rect.getWidth()));
    sb.append(",h=");
    sb.append(DECIMAL_FORMAT.format(rect.getHeight()));
    sb.append(']');
    return sb.toString();
  }
  
  public static List<Rectangle2D> cloneRects(List<Rectangle2D> rects) {
    // A null list yields null, and null elements stay null through cloneRect.
    if (rects == null) { return null; }
    
    List<Rectangle2D> cloned = new ArrayList<>(rects.size());
    for (Rectangle2D r : rects)
      cloned.add(cloneRect(r));
    
    return cloned;
  }
  
  public static IntRange toHorizontalRange(Rectangle rect) {
    return new IntRange(rect.x, rect.x + rect.width - 1);
  }
  
  public static IntRange toVerticalRange(Rectangle rect) {
    // Follows the same inclusive rule as toRange, along y.
    return new IntRange(rect.y, rect.y + rect.height - 1);
  }
}

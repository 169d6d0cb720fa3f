/*
 * Repairs a bubble table in which a row of circles went undetected, inserting at most one row per
 * call to fillMissingRow. It takes the median of the average centre spacings between adjacent rows
 * and looks for an interior gap wide enough to hide a row. Failing that, it tries one row past the
 * bottom and then one before the top. addCircleAt must fit a real circle in the image around each
 * predicted point before the shared TableGrid's table gets the new row.
 */
package com.altevik.testgrader.omr;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.ColorFill;
import com.altevik.testgrader.drawing.PointMarkers;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.circle.Circle;
import com.altevik.testgrader.omr.circle.SampledCircle;
import com.altevik.testgrader.omr.lines.AxisLine;
import com.altevik.testgrader.omr.table.Cell2;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowFiller {

  private static final Logger log = LoggerFactory.getLogger(RowFiller.class);

  /**
   * The table here is read for cell centres and changed by insertRow; it also supplies the image,
   * tracer, average radius and trace figures.
   */
  private final TableGrid scan;

  public RowFiller(TableGrid scan) {
    this.scan = scan;
  }

  /**
   * Returns true when a row was inserted. All spacing values and thresholds below are compared as
   * scaled integers.
   */
  public final boolean fillMissingRow() {
    Cell2[][] cells = scan.getTable().getCells();
    int rows = scan.getTable().getRowCount();
    int cols = scan.getTable().getColumnCount();
    List<RowSpacing> spacing = Lists.newArrayList();

    for (int r = 1; r < rows; r++) {
      int totalSpacing = 0;
      int colCount = 0;
      for (int c = 0; c < cols; c++) {
        Cell2 bottomCell = cells[r][c];
        Cell2 topCell = cells[r - 1][c];
        if (!Cell2.hasCircle(bottomCell) || !Cell2.hasCircle(topCell)) {
          continue;
        }
        int spaceBetween = bottomCell.getYCenter() - topCell.getYCenter();
        totalSpacing += spaceBetween;
        colCount++;
      }

      if (colCount > 0) {
        // average spacing, kept scaled by 1000 for precision
        // For example, a total of 210 px over 3 columns gives 70000, meaning 70 px.
        int avgSpacing = (totalSpacing * 1000) / colCount;
        spacing.add(new RowSpacing(r - 1, avgSpacing));
      }
    }

    log.debug("Distances between row centers are: {}.", spacing);

    // Ascending order puts the median at the middle index and lets the loop below start from the
    // widest gap. At least one row pair must share circled columns, since an empty list has no
    // middle element.
    Collections.sort(spacing);
    int medianAvgDist = spacing.get(spacing.size() / 2).distToNext;

    log.debug("Median avg dist is {}.", medianAvgDist);

    int lastRow = scan.getTable().getRowCount() - 1;

    boolean fillingMissing = false;

    ListIterator<RowSpacing> spaceIter = spacing.listIterator(spacing.size());

    // only the largest gap above the threshold is examined
    while (spaceIter.hasPrevious()) {
      RowSpacing gap = spaceIter.previous();
      int rowSpacing = gap.distToNext;

      // With a median of 70000 and a gap of 140000: slack is 17500 and the cutoff 126000, so the
      // gap qualifies and missCount is (140000+17500)/70000 = 2, the number of spacings it spans.
      int slack = (medianAvgDist * 25 + 50) / 100;

      int smallThreshold = (medianAvgDist * 18 + 5) / 10;

      if (rowSpacing <= smallThreshold) {
        continue;
      }
      int missCount = (rowSpacing + slack) / medianAvgDist;

      int refRow1 = gap.topRow;
      int refRow2 = gap.topRow + 1;

      // A line through the two middle-column centres follows the column's slope, so meeting it
      // with a horizontal line at the predicted height allows for a tilted scan.
      int column = scan.getTable().getColumnCount() / 2;

      Cell2 rowACell = scan.getTable().getCells()[refRow1][column];
      Cell2 rowBCell = scan.getTable().getCells()[refRow2][column];

      Vector2D rowALocation = new Vector2D(rowACell.getXCenter(), rowACell.getYCenter());
      Vector2D rowBLocation = new Vector2D(rowBCell.getXCenter(), rowBCell.getYCenter());

      Line rowALineAcrossPage = ExamUtils.lineBetween(rowALocation, rowBLocation);

      // One even step below row A; in the example 140000/(2*1000) adds 70 px.
      int newCircleY = rowACell.getYCenter() + (rowSpacing / (missCount * 1000));

      Line rowB = ExamUtils.horizontalLineAt(newCircleY);

      Vector2D potentialCircleLocation = rowB.intersection(rowALineAcrossPage);

      // refRow1 is passed because addCircleAt inserts after the row it is given; if this fit
      // fails, the edges are still tried.
      fillingMissing = addCircleAt(column, refRow1, potentialCircleLocation);

      break;
    }

    if (!fillingMissing) {
      // The top edge is tried only when extending past the last row fails, since &&
      // short-circuits.
      if (!tryFillRow(lastRow, 1, medianAvgDist) && !tryFillRow(0, -1, medianAvgDist)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Direction 1 adds a row below rowNum and -1 adds one above it. Returns true at the first column
   * whose predicted point yields a fitted circle.
   */
  private boolean tryFillRow(int rowNum, int direction, int refDist) {
    int[] colListToTry = new int[] {2, 1, 0, 3, 4};
    for (int idx = 0; idx < colListToTry.length; idx++) {

      int c = colListToTry[idx];

      if (c >= scan.getTable().getColumnCount())
        continue;

      // collect up to two circled cells walking away from the edge row
      List<Cell2> cellsInCol = Lists.newArrayList();
      int maxRow = scan.getTable().getRowCount();
      // r moves against direction, from the last row upward or from row 0 downward; a null fitted
      // line skips the column.
      for (int r = rowNum; r >= 0 && r < maxRow; r -= direction) {
        Cell2 cell = scan.getTable().getCells()[r][c];
        if (Cell2.hasCircle(cell)) {
          cellsInCol.add(cell);
          if (cellsInCol.size() == 2) {
            break;
          }
        }
      }

      Line columnLine = TableGrid.fitLine(cellsInCol, AxisLine.Orientation.Vert);

      Vector2D targetPoint;
      if (columnLine == null) {
        targetPoint = null;
      } else {
        Cell2 currentCell = scan.getTable().getCells()[rowNum][c];

        // The scaled distance is rounded to pixels: 70400 gives (70400+500)/1000 = 70 px, and with
        // direction -1 the negative product truncates toward zero to -70.
        Line hora = ExamUtils.horizontalLineAt(currentCell.getYCenter() + direction * (refDist + 500) / 1000);

        targetPoint = hora.intersection(columnLine);
      }

      int targetRow;

      if (direction == 1) {
        targetRow = rowNum;
      } else {
        targetRow = -1;
      }

      boolean notInserted = (targetPoint == null) || !addCircleAt(c, targetRow, targetPoint);

      if (!notInserted) {
        return true;
      }
    }
    return false;
  }

  /**
   * Searches a box around pt whose half-size is the average radius plus 5 px for a circle no
   * larger than twice the average radius. On success a row goes in at row+1 and only column col
   * gets the circle, centred on the rounded target rather than the fit's centre.
   */
  private boolean addCircleAt(int col, int row, Vector2D pt) {
    int expansionFactor = 5;
    Point2D avgRadius = scan.getAverageRadius();
    log.debug("Average radius is {}.", avgRadius);
    int xRad = (int) (Math.round(avgRadius.getX()) + expansionFactor);
    int yRad = (int) (Math.round(avgRadius.getY()) + expansionFactor);

    int targetXcentre = (int) Math.round(pt.getX());
    int targetYcentre = (int) Math.round(pt.getY());

    Rectangle searchArea = new Rectangle(targetXcentre, targetYcentre, 0, 0);
    searchArea.grow(xRad, yRad);
    this.scan.getTraceFigures().add(new ClipRect(searchArea).setChild(new ColorFill(Color.GREEN)));

    PointRegion emptySquare = ExamUtils.regionInRect(scan.getFigure().getImage(), searchArea);

    List<Circle> rejectedCircles = Lists.newArrayList();
    Circle circle = scan.getTracer().fitAround(emptySquare, 2 * avgRadius.getX(), 2 * avgRadius.getY(), rejectedCircles);
    // A null or placeholder result rejects the point; rejected candidates are drawn only when
    // trace logging is on.
    if (circle == null || circle.isPlaceholder()) {
      if (log.isTraceEnabled()) {
        for (Circle rejectedCircle : rejectedCircles) {
          this.scan.getTraceFigures().add(new PointMarkers((SampledCircle) rejectedCircle, false));
        }
      }
      return false;
    }

    log.debug("Found a circle at row {}.", row + 1);
    int newRow = row + 1;
    scan.getTable().insertRow(newRow);

    Cell2 newCell = scan.getTable().getCells()[newRow][col];
    newCell.setCircle(circle);
    newCell.setXCenter(targetXcentre);
    newCell.setYCenter(targetYcentre);

    return true;
  }

  /**
   * Distance, times 1000, from row topRow to the next row; ties on distance fall back to topRow.
   */
  static final class RowSpacing implements Comparable {
    int topRow;
    int distToNext;

    public RowSpacing(int topRow, int distToNext) {
      this.topRow = topRow;
      this.distToNext = distToNext;
    }

    @Override
    public final String toString() {
      return "CentersDist [topRow=" + topRow + ", distToNext=" + distToNext + "]";
    }

    @Override
    public final int compareTo(Object obj) {
      RowSpacing other = (RowSpacing) obj;
      int cmp = Ints.compare(this.distToNext, other.distToNext);
      if (cmp == 0)
        cmp = Ints.compare(this.topRow, other.topRow);
      return cmp;
    }
  }
}

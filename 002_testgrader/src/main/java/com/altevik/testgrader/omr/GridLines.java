/*
 * Models a region bounded by four detected lines: left and right vertical, top and bottom
 * horizontal. It uses them for inside tests and for position correction. The constructor wraps
 * each line and records the four corner crossings, which also call adjustRange on the lines. Only
 * then does it derive an inner rectangle, an outer rectangle and per-line bounds, which serve as
 * fast accept and reject checks. containsPoint and intersectsArea classify points against single
 * lines only in the band between the two rectangles. shiftForward and shiftBackward interpolate
 * offsets between opposite lines.
 */
package com.altevik.testgrader.omr;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.lines.AxisLine;
import com.altevik.testgrader.omr.lines.JaggedAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLine;
import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class GridLines
{
    private final JaggedAxisLine leftVertical;
    private final JaggedAxisLine topHorizontal;
    private final JaggedAxisLine rightVertical;
    private final JaggedAxisLine bottomHorizontal;
    /**
     * Filled by the constructor in the order top-left, top-right, bottom-left, bottom-right.
     */
    private final List<Point> crossings = Lists.newLinkedList();
    private final Rectangle innerRect;
    private Rectangle outerRect;
    private final Rectangle leftVerticalBounds;
    private final Rectangle topHorizontalBounds;
    private final Rectangle rightVerticalBounds;
    private final Rectangle bottomHorizontalBounds;

    public GridLines(ThickAxisLine leftVertical_, ThickAxisLine topHorizontal_, ThickAxisLine rightVertical_, ThickAxisLine bottomHorizontal_)
    {
        // These checks run only when assertions are enabled.
        assert leftVertical_.getOrientation() == AxisLine.Orientation.Vert;
        assert rightVertical_.getOrientation() == AxisLine.Orientation.Vert;
            assert topHorizontal_.getOrientation() == AxisLine.Orientation.Horz;
        assert bottomHorizontal_.getOrientation() == AxisLine.Orientation.Horz;

        this.leftVertical = new JaggedAxisLine(leftVertical_, false);
        this.topHorizontal = new JaggedAxisLine(topHorizontal_, false);
        this.rightVertical = new JaggedAxisLine(rightVertical_, true);
        this.bottomHorizontal = new JaggedAxisLine(bottomHorizontal_, true);

        // bit 0x4000 selects the horizontal line's range end, bit 0x80 the vertical line's
        recordCrossing(this.topHorizontal, this.leftVertical, 0x4080);
        // By those bits, top-left (0x4080) passes true for both lines, top-right (0x20080) only
        // for the vertical, bottom-left (0x4400) only for the horizontal, and bottom-right
        // (0x20400) for neither. adjustRanges never reads the 0x20000 and 0x400 bits.
        recordCrossing(this.topHorizontal, this.rightVertical, 0x20080);
        recordCrossing(this.bottomHorizontal, this.leftVertical, 0x4400);
        recordCrossing(this.bottomHorizontal, this.rightVertical, 0x20400);

        // Must come after the four crossings, once adjustRange has run on every line. Inner edges
        // use the inside extreme of each line; for example, a left max of 100 and a right min of
        // 500 give a width of 401.
        this.innerRect = new Rectangle(
                this.leftVertical.getMaxCoordinate(),
                this.topHorizontal.getMaxCoordinate(),
                this.rightVertical.getMinCoordinate() - this.leftVertical.getMaxCoordinate() + 1,
                this.bottomHorizontal.getMinCoordinate() - this.topHorizontal.getMaxCoordinate() + 1
        );

        // Uses the outside extremes instead, so this rectangle spans all four lines.
        this.outerRect = new Rectangle(
                this.leftVertical.getMinCoordinate(),
                this.topHorizontal.getMinCoordinate(),
                this.rightVertical.getMaxCoordinate() - this.leftVertical.getMinCoordinate() + 1,
                this.bottomHorizontal.getMaxCoordinate() - this.topHorizontal.getMinCoordinate() + 1
        );

        // Bounds are cached once so that the inside tests do not recompute them for every point.
        this.leftVerticalBounds = this.leftVertical.getBounds();
        this.topHorizontalBounds = this.topHorizontal.getBounds();
        this.rightVerticalBounds = this.rightVertical.getBounds();
        this.bottomHorizontalBounds = this.bottomHorizontal.getBounds();
    }

    /**
     * Gets the rectangle inside the four lines.
     */
    public final Rectangle getInnerRect()
    {
        return innerRect;
    }

    public final Rectangle getOuterRect()
    {
        return outerRect;
    }

    /**
     * Finds one crossing point (x, y) of a horizontal and a vertical line, adjusts both lines'
     * ranges to it and appends it to crossings. Every branch records exactly one point. The ends
     * of the vertical line are tried first, then the vertical's position at the horizontal's y
     * values.
     */
    private void recordCrossing(JaggedAxisLine horizontal, JaggedAxisLine vert, int gridPos)
    {
        assert horizontal.isHorizontal();
        assert !vert.isHorizontal();

        // try the start of the vertical line
        int axis1 = vert.getPositionAt(0);
        int axis2 = horizontal.getPositionAtCoordinate(axis1);
        // the horizontal line is met at or before the start of the vertical line
        if (axis2 <= vert.getStart()) {
            adjustRanges(axis1, axis2, horizontal, vert, gridPos);
            crossings.add(new Point(axis1, axis2));
            return;
        }
        // try the end of the vertical line
        else {
            int endAxis1 = vert.getPositionAt(vert.getLength());
            int endAxis2 = horizontal.getPositionAtCoordinate(endAxis1);
            // the horizontal line is met at or after the end of the vertical line
            if (endAxis2 >= vert.getEnd()) {
                adjustRanges(endAxis1, endAxis2, horizontal, vert, gridPos);
                crossings.add(new Point(endAxis1, endAxis2));
                return;
            }
            else if (axis2 == endAxis2)
            {
                int vertPos = vert.getPositionAtCoordinate(axis2);
                adjustRanges(vertPos, endAxis2, horizontal, vert, gridPos);
                crossings.add(new Point(vertPos, endAxis2));
                return;
            }
            else {
                // Otherwise, take the vertical's x at each of the two candidate y values.
                int horizPos = vert.getPositionAtCoordinate(axis2);
                int axis3 = vert.getPositionAtCoordinate(endAxis2);

                if (horizPos == axis3)
                {
                    int crossPos = horizontal.getPositionAtCoordinate(horizPos);
                    adjustRanges(horizPos, crossPos, horizontal, vert, gridPos);
                    crossings.add(new Point(horizPos, crossPos));
                    return;
                }
                else {
                    // When the two x values differ, use their truncated midpoint (10 and 13 give
                    // 11) and read the horizontal's y there.
                    int tmp = (horizPos + axis3) / 2;
                    int foo = horizontal.getPositionAtCoordinate(tmp);
                    adjustRanges(tmp, foo, horizontal, vert, gridPos);
                    crossings.add(new Point(tmp, foo));
                }
            }

        }
    }

    /**
     * Only the 0x4000 and 0x80 bits of gridPos are read. The horizontal line is adjusted at the
     * crossing's x and the vertical line at its y.
     */
    private static void adjustRanges(int axis1, int axis2, JaggedAxisLine horizontal, JaggedAxisLine vert, int gridPos)
    {
        horizontal.adjustRange(axis1, (gridPos & 0x4000) == 0x4000);
        vert.adjustRange(axis2, (gridPos & 0x80) == 0x80);
    }

    public final JaggedAxisLine getLeftVertical() { return leftVertical; }
    public final JaggedAxisLine getTopHorizontal() { return topHorizontal; }
    public final JaggedAxisLine getRightVertical() { return rightVertical; }
    public final JaggedAxisLine getBottomHorizontal() { return bottomHorizontal; }

    /**
     * Always in the order left, top, right, bottom.
     */
    public final List<JaggedAxisLine> getLines() {
        return ImmutableList.of(leftVertical, topHorizontal, rightVertical, bottomHorizontal);
    }

    /**
     * Returns the internal mutable list, not a copy.
     */
    public final List<Point> getCrossings() { return crossings; }

    /**
     * Tests if the given point lies within these grid lines.
     */
    public final boolean containsPoint(Point pt)
    {
        // A point outside the outer rectangle is never inside, and one within the inner rectangle
        // always is. Only points in the band between them are classified against lines.
        if (!outerRect.contains(pt)) return false;
        if (innerRect.contains(pt)) return true;
        // Left and bottom lines require PointRelation.BEFORE, while top and right require AFTER. A
        // match on any one line accepts the point.
        if (leftVerticalBounds.contains(pt))
        {
            if (isOn(leftVertical, JaggedAxisLine.PointRelation.BEFORE, pt))
                return true;
        }
        if (topHorizontalBounds.contains(pt))
        {
            if (isOn(topHorizontal, JaggedAxisLine.PointRelation.AFTER, pt))
                return true;
        }
        if (rightVerticalBounds.contains(pt))
        {
            if (isOn(rightVertical, JaggedAxisLine.PointRelation.AFTER, pt))
                return true;
        }
        if (bottomHorizontalBounds.contains(pt))
        {
            if (isOn(bottomHorizontal, JaggedAxisLine.PointRelation.BEFORE, pt))
                return true;
        }

        return false;
    }

    /**
     * Tests if the given figure lies within these grid lines significantly.
     *
     * "Significantly" means at least 20% of the figure's points fall on the inner side
     * of one of the lines whose bounds the figure intersects. The minCover argument is
     * not used; the fixed 20% is applied.
     */
    public final boolean intersectsArea(PointRegion coverMainly, double minCover)
    {
        Rectangle bounds = coverMainly.getBounds();

        if (!outerRect.intersects(bounds)) return false;
        if (innerRect.contains(bounds)) return true;
        // Each line whose bounds overlap the figure's bounds gets a coverage test, and one passing
        // line is enough.
        if (leftVerticalBounds.intersects(bounds))
        {
            if (isMostlyOn(leftVertical, JaggedAxisLine.PointRelation.BEFORE, 0.2 /* minCover */, coverMainly))
                return true;
        }
        if (topHorizontalBounds.intersects(bounds))
        {
            if (isMostlyOn(topHorizontal, JaggedAxisLine.PointRelation.AFTER, 0.2 /* minCover */, coverMainly))
                return true;
        }
        if (rightVerticalBounds.intersects(bounds))
        {
            if (isMostlyOn(rightVertical, JaggedAxisLine.PointRelation.AFTER, 0.2 /* minCover */, coverMainly))
                return true;
        }
        if (bottomHorizontalBounds.intersects(bounds))
        {
            if (isMostlyOn(bottomHorizontal, JaggedAxisLine.PointRelation.BEFORE, 0.2 /* minCover */, coverMainly))
                return true;
        }

        return false;
    }

    /**
     * Computes the fraction of region points that classify exactly as flag; for example, 10 of 50
     * points gives 0.2, which passes a 0.2 threshold. For an empty region, 0/0 is NaN and the
     * comparison is false.
     */
    private static boolean isMostlyOn(JaggedAxisLine lineSpec, int flag, double minCover, PointRegion coverMainly)
    {
        int onLine = 0;
        int total = 0;

        for (Coordinate point : coverMainly) {
            int loc = lineSpec.classify(point.getX(), point.getY());
            if (loc == flag) {
                onLine++;
            }
            total++;
        }
        double pctOnLine = ((double) onLine) / total;
        return (pctOnLine >= minCover);
    }

    private static boolean isOn(JaggedAxisLine lineSpec, int flag, Point pt)
    {
        int loc = lineSpec.classify(pt.x, pt.y);
        return (loc == flag);
    }

    /**
     * Shifts a point by the offset interpolated between the grid lines.
     */
    public final Point shiftForward(int x, int y)
    {
        int offX = offsetX(x, y);
        int offY = offsetY(x, y);
        Point pt = new Point(x + offX, y + offY);
        return pt;
    }

    /**
     * Takes the offset of the left or right line at row ptY relative to where that line sits at
     * outerRect.y. Points at or beyond a line take that line's offset, and points between the
     * lines blend both offsets by distance. Example: lines at 100 and 500, a point at 200 and
     * offsets of 4 and -2 give 0.75*4 + 0.25*-2 = 2.5, which rounds to 3.
     */
    private int offsetX(int ptX, int ptY)
    {
        int ptLeft = leftVertical.getPositionAtCoordinate(ptY);
        int innerLeft = leftVertical.getPositionAtCoordinate(outerRect.y);
        int lftOff = innerLeft - ptLeft;
        // at or left of the left vertical
        if (ptX - ptLeft <= 0) return lftOff;
        int ptRight = rightVertical.getPositionAtCoordinate(ptY);
        int innerRight = rightVertical.getPositionAtCoordinate(outerRect.y);
        int rhtOff = innerRight - ptRight;
        // at or right of the right vertical
        if (ptRight - ptX <= 0) return rhtOff;

        // Interpolate between both offsets; the nearer line's offset weighs more
        double gapFromLeft = ptX - ptLeft;
        // totalWidth cannot be zero here, because the point lies strictly between both lines.
        double gapFromRight = ptRight - ptX;
        double totalWidth = ptRight - ptLeft;
        double bothOff = (gapFromRight / totalWidth) * lftOff + (gapFromLeft / totalWidth) * rhtOff;
        int off = (int)Math.round(bothOff);
        return off;
    }

    /**
     * Applies the same scheme as offsetX on the vertical axis. The top and bottom lines are
     * measured at column ptX against their positions at outerRect.x.
     */
    private int offsetY(int ptX, int ptY)
    {
        int ptTop = this.topHorizontal.getPositionAtCoordinate(ptX);
        int innerTop = this.topHorizontal.getPositionAtCoordinate(outerRect.x);
        int topOff = innerTop - ptTop;
        if (ptY - ptTop <= 0) return topOff;
        int ptBottom = bottomHorizontal.getPositionAtCoordinate(ptX);
        int innerBottom = bottomHorizontal.getPositionAtCoordinate(outerRect.x);
        int bottomOff = innerBottom - ptBottom;
        if (ptBottom - ptY <= 0) return bottomOff;

        double gapFromTop = ptY - ptTop;
        double gapFromBottom = ptBottom - ptY;
        double totalHeight = ptBottom - ptTop;
        double bothOff = (gapFromBottom / totalHeight) * topOff + (gapFromTop / totalHeight) * bottomOff;
        int off = (int)Math.round(bothOff);
        return off;
    }

    /**
     * Reverses {@link #shiftForward(int, int)}: shifts a point back by the offset
     * interpolated between the grid lines.
     */
    public final Point shiftBackward(int x, int y)
    {
        // Offsets are evaluated at the given point, so this undoes shiftForward exactly only where
        // the offsets are equal at both points.
        int offX = offsetX(x, y);
        int offY = offsetY(x, y);
        Point pt = new Point(x - offX, y - offY);
        return pt;
    }
}

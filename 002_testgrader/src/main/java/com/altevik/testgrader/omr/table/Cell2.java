/*
 * Represents one table cell: a circle or none, a center point, a row and column, four neighbor
 * bounds, a rectangle taken before adjustment, a removal flag and a mark tag. The constructors
 * differ in where the center comes from: the circle's own center, that center mapped through
 * GridLines.shiftForward, explicit numbers, or nothing, in which case it stays at (0, 0). The
 * static helpers treat a null cell the same as a cell without a circle. The two comparators order
 * cells by x then y, or by y then x, so a sorted list can be cut into columns or rows.
 */
package com.altevik.testgrader.omr.table;

import com.google.common.primitives.Ints;
import com.altevik.testgrader.omr.GridLines;
import com.altevik.testgrader.omr.Measurement;
import com.altevik.testgrader.omr.circle.Circle;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Comparator;

/**
 * A single table cell, optionally holding a circle.
 */
public final class Cell2
{
    /** Circle for a cell, or null if there isn't one */
    private Circle circle;

    /**
     * Stay 0 unless a constructor or setter supplies them; replacing the circle later does not
     * move them.
     */
    private int xCenter;
    private int yCenter;

    /** Row and col for the cell */
    private int row;
    private int col;

    /** Bounds of the nearest neighbors */
    private int left, top, right, bottom;

    /** Bounds prior to adjustment by neighboring cells */
    private Rectangle unadjustedBounds;

    /** Indicates the cell should be removed from the table */
    private boolean removed = false;
    
    /** Marked type assigned to the cell */
    private Measurement tag;

    /**
     * Constructor
     */
    public Cell2(com.altevik.testgrader.omr.grid.Cell2 cell, int row,
        int col)
    {
        // Only the grid cell's circle is read; a null grid cell or a null circle leaves the center
        // at (0, 0).
        this.circle = (cell == null) ? null : cell.getCircle();
        if (circle != null)
        {
            this.xCenter = circle.getCenterX();
            this.yCenter = circle.getCenterY();
        }
        this.row = row;
        this.col = col;
    }

    /**
     * Constructor
     */
    public Cell2(Circle circle, GridLines mapper)
    {
        this.circle = circle;

        // The center is kept in mapped coordinates, not page coordinates, so comparisons with
        // cells built from the raw circle mix two spaces; circle must be non-null or this
        // dereference throws NullPointerException.
        Point pt = mapper.shiftForward(
            this.circle.getCenterX(),
            this.circle.getCenterY());

        this.xCenter = pt.x;
        this.yCenter = pt.y;
    }

    /**
     * Constructor
     */
    public Cell2(Circle c)
    {
        // Unlike the mapper constructor, this keeps the circle's unmapped center; c must be
        // non-null.
        this.circle = c;
        this.xCenter = c.getCenterX();
        this.yCenter = c.getCenterY();
    }

    /**
     * Constructor
     */
    public Cell2()
    {
    }

    /**
     * Constructor
     */
    public Cell2(int row, int col)
    {
        // Row and column are set but the center stays (0, 0) until a setter places it.
        this.circle = null;
        this.row = row;
        this.col = col;
    }

    /**
     * Constructor
     */
    public Cell2(int row, int col, int xCenter, int yCenter)
    {
        // Carries an expected position without a circle.
        this.circle = null;
        this.row = row;
        this.col = col;
        this.xCenter = xCenter;
        this.yCenter = yCenter;
    }

    public final Circle getCircle()
    {
        return this.circle;
    }

    public final void setCircle(Circle c)
    {
        // Only the reference changes; the stored center is left as it was.
        this.circle = c;
    }

    public final boolean hasNoCircle()
    {
        return (circle == null);
    }

    public final int getXCenter()
    {
        return this.xCenter;
    }

    public final int getYCenter()
    {
        return this.yCenter;
    }

    public final Point getCenter()
    {
        // A new Point on each call, so changing the result does not move the cell.
        return new Point(this.xCenter, this.yCenter);
    }

    public final void setXCenter(int x)
    {
        this.xCenter = x;
    }

    public final void setYCenter(int y)
    {
        this.yCenter = y;
    }

    public final int getRow()
    {
        return this.row;
    }

    public final void setRow(int row)
    {
        this.row = row;
    }

    public final int getCol()
    {
        return this.col;
    }

    public final void setCol(int col)
    {
        this.col = col;
    }

    /**
     * Arguments arrive as left, top, right, bottom; until this is called all four are 0.
     */
    public final void setNeighborBounds(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final int getLeft()
    {
        return this.left;
    }

    public final int getTop()
    {
        return this.top;
    }

    public final int getRight()
    {
        return this.right;
    }

    public final int getBottom()
    {
        return this.bottom;
    }

    /**
     * Null until a caller sets it.
     */
    public final Rectangle getUnadjustedBounds()
    {
        return unadjustedBounds;
    }

    public final void setUnadjustedBounds(Rectangle unadjustedBounds)
    {
        this.unadjustedBounds = unadjustedBounds;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Cell [_circle=");
        sb.append(this.circle);
        sb.append(", _xCenter=");
        sb.append(this.xCenter);
        sb.append(", _yCenter=");
        sb.append(this.yCenter);
        sb.append(", _row=");
        sb.append(this.row);
        sb.append(", _col=");
        sb.append(this.col);
        sb.append(", _left=");
        sb.append(this.left);
        sb.append(", _top=");
        sb.append(this.top);
        sb.append(", _right=");
        sb.append(this.right);
        sb.append(", _bottom=");
        sb.append(this.bottom);
        sb.append(", _unadjustedBounds=");
        sb.append(this.unadjustedBounds);
        sb.append("]");
        return sb.toString();
    }

    /**
     * True if cell is null or has no circle
     */
    public static boolean isEmptyCell(Cell2 cell)
    {
        // A null cell and a cell whose circle is null both count as empty.
        return (cell == null || cell.hasNoCircle());
    }

    /**
     * True if cell is nonnull and has a circle
     */
    public static boolean hasCircle(Cell2 cell)
    {
        // Exact negation of isEmptyCell: false for null, true only when a circle is present.
        return (cell == null || cell.hasNoCircle()) ? false : true;
    }

    /**
     * Returns true when the cell should be removed from the table.
     */
    public final boolean isRemoved()
    {
        return removed;
    }

    /**
     * Sets "removal" status for the cell
     */
    public final void markRemoved(boolean b)
    {
        // Only sets the flag; the cell stays in place and its circle is untouched here.
        this.removed = b;
    }

    /**
     * Mark type assigned to the cell
     */
    public final Measurement getTag()
    {
        return tag;
    }

    /**
     * Mark type assigned to the cell
     */
    public final void setTag(Measurement tag)
    {
        this.tag = tag;
    }

    /**
     * Compare cells by their column.
     */
    public static final class ByXThenY implements Comparator
    {
        /**
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public final int compare(Object obj1, Object obj2)
        {
            // Raw Comparator, so any non-Cell2 argument fails here with ClassCastException.
            Cell2 c1 = (Cell2) obj1;
            Cell2 c2 = (Cell2) obj2;

            // Ties on x fall to y: (5, 9) against (5, 3) has equal x, and 9 > 3 gives a positive
            // result, so (5, 3) sorts first.
            int ret = Ints.compare(c1.getXCenter(), c2.getXCenter());

            if (ret == 0)
                ret = Ints.compare(c1.getYCenter(), c2.getYCenter());

            return ret;
        }
    }

    /**
     * Compare cells by their row.
     */
    public static final class ByYThenX implements Comparator
    {
        /**
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public final int compare(Object obj1, Object obj2)
        {
            Cell2 c1 = (Cell2) obj1;
            Cell2 c2 = (Cell2) obj2;

            // Same scheme with the keys swapped: y decides, and x only breaks a tie.
            int ret = Ints.compare(c1.getYCenter(), c2.getYCenter());

            if (ret == 0)
                ret = Ints.compare(c1.getXCenter(), c2.getXCenter());

            return ret;
        }
    }
}

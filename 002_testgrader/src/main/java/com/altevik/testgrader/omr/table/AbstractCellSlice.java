/*
 * Holds what a row or a column of cells has in common: an ordered, growable list of cells, an
 * orientation, an ordinal index the caller assigns, and a width limit that subclasses read when
 * deciding whether a cell fits. Both iterator methods return a live list iterator over that list,
 * so a walk sees cells added earlier and can change the list through the iterator. The center line
 * required by CellSlice is left to subclasses.
 */
package com.altevik.testgrader.omr.table;

import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.lines.AxisLine;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Base class for row and column
 */
public abstract class AbstractCellSlice implements CellSlice
{
    /**
     * Protected so that subclasses can append cells in the order they accept them.
     */
    protected final List<Cell2> cells = Lists.newArrayList();
    private AxisLine.Orientation orientation;
    protected int index;
    /**
     * This class never checks it; subclasses compare it against the spread of accepted cell
     * positions.
     */
    protected final int maxWidth;

    /**
     * Ordeal is the ordinal index of the row or column -- the caller must keep
     * track of the sequence and assign the index.
     */
    public AbstractCellSlice(AxisLine.Orientation direction, int ordeal, int maxSize)
    {
        this.orientation = direction;
        this.index = ordeal;
        this.maxWidth = maxSize;
    }

    public final AxisLine.Orientation getOrientation()
    {
        return orientation;
    }

    @Override
    public final int getIndex()
    {
        return index;
    }

    @Override
    public final ListIterator<Cell2> cellIterator()
    {
        return cells.listIterator();
    }

    @Override
    public final boolean isHorizontal()
    {
        // Any orientation other than Horz counts as vertical here.
        if (orientation == AxisLine.Orientation.Horz)
            return true;
        else
            return false;
    }

    @Override
    public final int getCellCount()
    {
        return cells.size();
    }

    public final boolean isEmpty()
    {
        return cells.isEmpty();
    }

    /**
     * Returns the coordinate across the slice, not a size: a row yields each cell's y center and a
     * column its x center, so cells at y 100 and 104 in one row give 100 and 104.
     */
    protected final int cellSize(Cell2 c)
    {
        if (isHorizontal())
            return c.getYCenter();
        else
            return c.getXCenter();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("AbstractTableCellSlice [_cells=");
        sb.append(cells);
        sb.append(", _dir=");
        sb.append(orientation);
        sb.append(", _ordeal=");
        sb.append(index);
        sb.append(", _maxWidth=");
        sb.append(maxWidth);
        sb.append("]");
        return sb.toString();
    }

    /**
     * @see com.altevik.testgrader.omr.table.CellSlice#iterator()
     */
    @Override
    public Iterator<Cell2> iterator()
    {
        // Overrides the interface default with the same result, a live iterator from cellIterator.
        return cellIterator();
    }
}

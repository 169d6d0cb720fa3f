package com.altevik.testgrader.omr.table;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * A CellSlice is one row or column in the table.
 * It contains a set of cells that all pivot around a line through the center.
 */
public interface CellSlice extends Iterable<Cell2>
{
    int getIndex();
    ListIterator<Cell2> cellIterator();

    boolean isHorizontal();
    int getCellCount();

    /**
     * Returns the center line for this slice.
     */
    int getCenter();

    /**
     * Lets a slice be used in for-each loops; iteration runs over the slice's own list of cells.
     */
    @Override
    default Iterator<Cell2> iterator()
    {
        return cellIterator();
    }
}

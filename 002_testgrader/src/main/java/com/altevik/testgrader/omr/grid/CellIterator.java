/*
 * Walks a CellGrid's live cells array row by row, left to right, and returns each slot as stored,
 * null included, re-reading the row and column counts on each call.
 */
package com.altevik.testgrader.omr.grid;

import java.util.Iterator;

final class CellIterator implements Iterator {

    private CellGrid grid;
    private int row, column;

    CellIterator(CellGrid grid) {
        this.grid = grid;
        // Starting at row -1 and the last column lets the first next() wrap to (0,0); with zero
        // rows the column is -1 and hasNext() returns false.
        row = -1;
        column = grid.getColumnCount() - 1;
    }
    
    @Override
    public final boolean hasNext() {
        if (column < grid.getColumnCount() - 1) {
           if (row < grid.getRowCount()) return true;
        } else if (row < grid.getRowCount() - 1) {
            return true;
        }
        return false;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("remove() method is not supported");
    }

    @Override
    public final Object next() {
        column++;
        if (column >= grid.getColumnCount()) {
            row++;
            column = 0;
        }
        return grid.cells[row][column];
    }
}

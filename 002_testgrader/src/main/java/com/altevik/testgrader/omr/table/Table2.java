package com.altevik.testgrader.omr.table;

import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.grid.CellGrid;
import com.altevik.testgrader.util.BoundingBox;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A collection of cells. The cells are null when no circle is found in that
 * location.
 * 
 * When built from rows and columns, the slices are kept so that missing
 * cells can later be placed at their expected positions.
 */
public class Table2
{
    /** Slices by row and by column */
    private final List<CellSlice> rowSlices;
    private final List<CellSlice> colSlices;

    /** All cells by row and column; missing cells are null */
    private Cell2[][] cells;

    /**
     * Constructor
     */
    public Table2(List<CellSlice> rows, List<CellSlice> columns)
    {
        // Slices are kept by reference so that collectCells can place missing cells at the slice
        // centers.
        this.rowSlices = rows;
        this.colSlices = columns;

        // Pre-fill the collection with nulls so that we later
        // populate it easily by row and column
        this.cells = new Cell2[rows.size()][columns.size()];

        // Identify cells in the table by row and column
        for (CellSlice slice : rows)
        {
            // Rows are numbered first because the column pass below reads getRow to place each
            // cell. Reversing the passes would file every cell under its previous row.
            for (Iterator j = slice.cellIterator(); j.hasNext();)
            {
                Cell2 cell = (Cell2) j.next();
                cell.setRow(slice.getIndex());
            }
        }
        for (CellSlice slice : columns)
        {
            for (Iterator j = slice.cellIterator(); j.hasNext();)
            {
                Cell2 cell = (Cell2) j.next();
                cell.setCol(slice.getIndex());
                // Each cell lands at its row and column slice indices; positions no cell reaches
                // stay null.
                this.cells[cell.getRow()][cell.getCol()] = cell;
            }
        }
    }

    /**
     * Constructor
     * 
     * Builds a table from a collection of slices -- either slices of columns
     * or rows of the same type.
     */
    public Table2(List<? extends CellSlice> slices)
    {
        if (slices.isEmpty())
        {
            this.rowSlices = Collections.emptyList();
            this.colSlices = Collections.emptyList();
            this.cells = new Cell2[0][0];
            return;
        }

        // Consistency check
        boolean horizontal = slices.get(0).isHorizontal();
        int nPerSlice = slices.get(0).getCellCount();
        for (CellSlice slice : slices)
        {
            // Checked only when assertions are enabled; the matrix is sized from the first slice's
            // count.
            assert (slice.getCellCount() == nPerSlice);
        }

        // Process slices by row or by column, wherever the slice is horizontal
        // or vertical, respectively.
        int nrows = horizontal ? slices.size() : nPerSlice;
        // Example: 3 column slices of 5 cells give a 5 by 3 table.
        int ncols = horizontal ? nPerSlice : slices.size();
        Cell2[][] cells = new Cell2[nrows][ncols];
        for (int i = 0; i < slices.size(); ++i)
        {
            CellSlice slice = slices.get(i);
            int r, c;
            int j = 0;
            for (Iterator<Cell2> k = slice.cellIterator(); k.hasNext();)
            {
                // Tables built here hold no nulls, so collectCells never needs the slice lists,
                // which stay empty in this form.
                Cell2 cell = k.next();

                // Replace missing cells with null column/row placeholders
                if (cell == null)
                    cell = new Cell2();

                // Set position in the matrix. Rows and columns are determined
                // by position in the slice and position in the data structure.
                if (horizontal)
                { // slice is a row
                    r = i;
                    c = j;
                } else
                { // Slice is a column
                    r = j;
                    c = i;
                }

                // Set new offset in the row/column and store the cell
                cell.setRow(r);
                cell.setCol(c);
                cells[r][c] = cell;
                ++j;
            }
        }

        // Fill in the table's rows and columns secondarily
        this.rowSlices = Collections.emptyList();
        this.colSlices = Collections.emptyList();
        this.cells = cells;
    }

    /**
     * Constructor
     */
    public Table2(CellGrid grid)
    {
        this.rowSlices = Collections.emptyList();
        this.colSlices = Collections.emptyList();
        // Every position gets a Cell2, even when the grid cell is null, so this table holds no
        // nulls either.
        this.cells = new Cell2[grid.getRowCount()][grid.getColumnCount()];

        // Identify cells in the table by row and column
        for (int r = 0; r < grid.getRowCount(); r++)
        {
            for (int c = 0; c < grid.getColumnCount(); c++)
            {
            	com.altevik.testgrader.omr.grid.Cell2 cell =
                    grid.getCell(r, c);
                this.cells[r][c] = new Cell2(cell, r, c);
            }
        }
    }

    /**
     * True iff no cell is null or lacks a circle
     */
    public final boolean isAllEmpty()
    {
        // Returns false at the first null or circle-less cell, so true means every cell has a
        // circle.
        for (int r = 0; r < this.cells.length; ++r)
        {
            for (int c = 0; c < this.cells[r].length; ++c)
            {
                if (Cell2.isEmptyCell(this.cells[r][c]))
                    return false;
            }
        }

        return true;
    }

    /**
     * True iff every row holding at least one circle has a circle in each of
     * its cells.
     */
    public final boolean isEmptyExceptRows()
    {
        for (int i = 0; i < this.cells.length; ++i)
        {
            if (isRowEmpty(i)) // Ignore empty rows
                continue;

            for (int j = 0; j < this.cells[i].length; ++j)
            {
                if (Cell2.isEmptyCell(this.cells[i][j]))
                    return false;
            }
        }

        return true;
    }

    /**
     * @return Number of rows in the table
     */
    public final int getRowCount()
    {
        return this.cells.length;
    }

    /**
     * @return Number of columns in the table
     */
    public final int getColumnCount()
    {
        // Width is read from row 0, so the table needs at least one row.
        return this.cells[0].length;
    }

    /**
     * @return The cells by row and column
     */
    public final Cell2[][] getCells()
    {
        return this.cells;
    }

    /**
     * Lists the cells having no circle, creating placeholders for missing
     * cells.
     */
    public final List<Cell2> listCells()
    {
        return collectCells(false);
    }

    /**
     * Lists the cells having no circle, creating placeholders for missing
     * cells, and optionally leaving out the cells of rows without any circle.
     */
    public final List<Cell2> collectCells(boolean noPlaceholders)
    {
        // Gather all the table cells *including* nulls that represent empty
        // cells
        List<Cell2> emptyCells = Lists.newLinkedList();
        for (int r = 0; r < cells.length; ++r)
        {
            // With the flag set, cells of rows without any circle are left out of the result,
            // though their placeholders are still stored.
            boolean emptyRow = noPlaceholders && isRowEmpty(r);
            for (int c = 0; c < cells[r].length; ++c)
            {
                // Look for *empty* cells (for which there is no circle
                // identified)
                Cell2 cell = cells[r][c];
                
                // Create a placeholder for a missing cell
                if (cell == null)
                {
                    // Locate cell at expected row/column position upon return
                    // to the table
                    Table2 self = this;
                    // Null cells only occur in tables built from row and column slices, the one
                    // form whose slice lists are filled.
                    CellSlice row = self.rowSlices.get(r);
                    CellSlice col = self.colSlices.get(c);
                    int x = col.getCenter();
                    int y = row.getCenter();

                    // Create a placeholder to represent the empty cell
                    cell = new Cell2(r, c, x, y);

                    // Establish neighboring bounds (only works when slices
                    // lines for rows and columns were established)
                    int lb = 0;
                    int ub = 0;
                    int lr = 0;
                    int ur = 0;
                    // Each bound is the integer midpoint to the neighboring slice center: y 200
                    // and a previous row at 170 give 185. At the table edge the bound is 0.
                    lb = (r > 0) ? (y + self.rowSlices.get(r - 1).getCenter()) / 2
                        : 0;
                    ub = (r < self.rowSlices.size() - 1)
                        ? (y + self.rowSlices.get(r + 1).getCenter()) / 2
                        : 0;
                    lr = (c > 0) ? (x + self.colSlices.get(c - 1).getCenter()) / 2
                        : 0;
                    ur = (c < self.colSlices.size() - 1)
                        ? (x + self.colSlices.get(c + 1).getCenter()) / 2
                        : 0;
                    // Argument order is left, top, right, bottom.
                    cell.setNeighborBounds(lr, lb, ur, ub);

                    // Insert placeholder into the table
                    cells[r][c] = cell;

                    // The placeholder is now stored in the table, so later calls find a
                    // circle-less cell here instead of null.
                    if (emptyRow)
                        continue;
                    
                } else if (emptyRow || !cell.hasNoCircle())
                    continue;

                // Add empty cells to the list of cells
                emptyCells.add(cell);
            }
        }

        return emptyCells;
    }

    /**
     * True iff all (non-null) cells in the row are circle-less
     */
    private boolean isRowEmpty(int r)
    {
        // Uses row 0's width; all rows share it.
        for (int c = 0; c < this.cells[0].length; ++c)
        {
            if (Cell2.hasCircle(this.cells[r][c]))
                return false;
        }

        return true;
    }

    /**
     * Table size, for debugging
     */
    public final String describe()
    {
        return String.format("Table (%d by %d):",
            this.cells.length,
            this.cells[0].length);
    }

    /**
     * The alphabet for the table, assuming it is a digit or letter table
     */
    public final String getAlphabet()
    {
        // Only widths 36, 26 and 10 map to an alphabet. Any other width returns an empty string,
        // which render then omits.
        switch (this.cells[0].length)
        {
        case 36:
            return "abcdefghijklmnopqrstuvwxyz0123456789";
        case 26:
            return "abcdefghijklmnopqrstuvwxyz";
        case 10:
            return "0123456789";
        default:
            return "";
        }
    }

    /**
     * Converts table contents to strings for debugging.
     * 
     * First row is the table description (size). Second row is the
     * alphabet identifying each column (assuming it is a letter or digit).
     * The remaining rows are the markings. An "o" is used for a dark
     * circle and a bullet for any other circle. A "?" is used for cells
     * without a usable circle.
     */
    public final List<String> render()
    {
        String size = describe();
        String alphabet = getAlphabet();

        // Size appears in the initial row, followed by the alphabet and
        // one line per table row.
        List<String> rendered = Lists.newArrayListWithCapacity(
            this.cells.length + 1 + 1);
        // Capacity above counts the size line, the optional alphabet line and one line per row.
        rendered.add(size);

        // When the alphabet is present it appears in the second row.
        if (StringUtils.isNotBlank(alphabet))
            rendered.add(alphabet);

        // Render each cell
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.cells.length; ++i)
        {
            for (int j = 0; j < this.cells[i].length; ++j)
            {
                Cell2 cell = this.cells[i][j];
                // Placeholder circles are shown like missing ones, matching how CellScanner counts
                // them as empty.
                if (cell == null || cell.hasNoCircle() ||
                        cell.getCircle().isPlaceholder())
                    sb.append('?');
                else if (cell.getCircle().isUnmarked())
                    sb.append('o');
                else
                    sb.append('\u2022'); // bullet
            }

            // Take string for the row and reuse the stringbuilder
            rendered.add(sb.toString());
            sb.setLength(0);
        }

        return rendered;
    }

    /**
     * Inserts a row into the table at the position indicated
     */
    public final void insertRow(int row)
    {
        // Table rows, columns, and rows + 1
        int nrows = this.cells.length;
        // Reads the width from row 0. A row equal to nrows is accepted and appends the new row at
        // the bottom.
        int ncols = this.cells[0].length;

        // Verify the row number
        if (row < 0 || row > nrows)
        {
            throw new IllegalArgumentException(String.format(
                "Invalid row number %d is specified.  Table has %d rows.",
                row,
                nrows));
        }

        // Prepare a new collection having an additional row
        Cell2[][] cells = new Cell2[nrows + 1][ncols];

        // Recopy the table contents, adding a row at the appropriate place
        int r = 0;
        for (int i = 0; i < nrows + 1; ++i)
        {
            if (i == row)
            {
                // Fill in missing row with empty cells and mark them removed
                for (int j = 0; j < ncols; ++j)
                {
                    // New cells have no circle, zero centers and the removed flag set.
                    cells[i][j] = new Cell2(i, j);
                    cells[i][j].markRemoved(true);
                }
            } else
            {
                // Copy row down and update the base
                for (int j = 0; j < ncols; ++j)
                {
                    cells[i][j] = this.cells[r][j];
                    // Copied cells are renumbered to their new row; their column stays the same.
                    if (cells[i][j] != null)
                        cells[i][j].setRow(i);
                }
                r += 1;
            }
        }

        this.cells = cells;
    }

    /**
     * Removes the circles from cells that are marked as removed
     */
    public final void clearMarkedCircles()
    {
        for (int r = 0; r < this.cells.length; ++r)
        {
            for (int c = 0; c < this.cells[r].length; ++c)
            {
                // Remove circles in the cell when cell has been marked
                // for removal
            	Cell2 cell = this.cells[r][c];
                // Cells flagged removed keep their place in the matrix; only the circle is
                // dropped.
                if (Cell2.hasCircle(cell) && cell.isRemoved())
                    cell.setCircle(null);
            }
        }
    }

    /**
     * Returns bounds on center points of grid cells
     */
    public final Rectangle getBounds()
    {
        BoundingBox bounds = new BoundingBox();

        for (int r = 0; r < this.cells.length; ++r)
        {
            for (int c = 0; c < this.cells[r].length; ++c)
            {
            	Cell2 cell = this.cells[r][c];
                // Covers cell centers only, including placeholder centers, not circle extents.
                bounds.include(cell.getXCenter(), cell.getYCenter());
            }
        }

        return bounds.bounds();
    }
}

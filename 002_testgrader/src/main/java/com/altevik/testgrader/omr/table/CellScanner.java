package com.altevik.testgrader.omr.table;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Functions for scanning cells in columns, rows, etc.
 */
public final class CellScanner
{
    /** Table to be scanned */
    private final Table2 table;
    
    /** Number of scanned cells that were empty */
    private int emptyCount = 0;
    
    /** Indices of the shaded cells */
    private List<Integer> indices = Lists.newArrayList();

    /**
     * Constructor
     */
    public CellScanner(Table2 table)
    {
        this.table = table;
    }

    /**
     * Resets the counts before each scan, so one scanner can be reused. The list returned by
     * getIndices is overwritten by the next scan.
     */
    public final CellScanner scanRow(int row)
    {
        this.emptyCount = 0;
        this.indices.clear();

        Cell2[] cells = this.table.getCells()[row];

        for (int col = 0; col < cells.length; ++col)
        {
            // Missing or placeholder circles don't count as marks
            Cell2 cell = cells[col];
            if (cell == null || cell.hasNoCircle()
                || cell.getCircle().isPlaceholder())
            {
                // Empty cell
                emptyCount += 1;
            } else
            {
                // Only circles reporting isMarked are recorded; other real circles are neither
                // counted as empty nor listed.
                if (cell.getCircle().isMarked())
                    indices.add(col);
            }
        }

        return this;
    }

    public final int getCount()
    {
        return indices.size();
    }

    public final int getEmptyCount()
    {
        return emptyCount;
    }

    /**
     * Returns -1 when the last scan recorded no index.
     */
    public final int getLastIndex()
    {
        return (indices.isEmpty()) ? -1 : indices.get(indices.size() - 1);
    }

    public final List<Integer> getIndices()
    {
        return indices;
    }
}

package com.altevik.testgrader.omr.table;

import com.google.common.collect.Range;
import com.altevik.testgrader.omr.lines.AxisLine;

import java.util.Collections;
import java.util.Comparator;

/**
 * LineSlice represents a row or a column -- a collection of cells that all lie
 * along a straight horizontal or vertical line respectively.
 * 
 * This class is used as an intermediate product when identifying rows and
 * columns.
 */
public final class LineSlice extends AbstractCellSlice
{
    /**
     * The range of y-coords covered by the row, or the range of x-coords
     * covered by the column.
     */
    private Range<Integer> range = Range.openClosed(0, 0);

    public LineSlice(AxisLine.Orientation direction, int ordeal, int maxSize)
    {
        super(direction, ordeal, maxSize);
    }

    public final void sort(Comparator<Cell2> comparator)
    {
        Collections.sort(this.cells, comparator);
    }

    /**
     * Accepts the cell when the slice's coordinate range, widened to include it, spans no more
     * than maxWidth. A refused cell leaves the slice unchanged. Example: range [100, 110] with
     * maxWidth 15 refuses coordinate 120, since the span would be 20.
     */
    public final boolean addCell(Cell2 c)
    {
        int size = cellSize(c);

        // Add the first cell to a row/column unconditionally
        if (this.isEmpty())
        {
            // The range is closed from here on, so span keeps both endpoints.
            this.range = Range.singleton(size);
            this.cells.add(c);
            return true;
        }

        // Is the new cell collinear with the rest of the row?
        if (this.range.contains(size))
        {
            this.cells.add(c);
            return true;
        }

        // How wide would the row become if we added the new cell?
        Range<Integer> r = this.range.span(Range.singleton(size));
        if (r.upperEndpoint() - r.lowerEndpoint() > this.maxWidth)
            return false;

        this.cells.add(c);
        this.range = r;
        return true;
    }

    /**
     * Integer midpoint of the covered range: [100, 115] gives 107. A slice with no cells reports
     * 0.
     */
    @Override
    public final int getCenter()
    {
        return (this.range.lowerEndpoint() + this.range.upperEndpoint()) / 2;
    }

    @Override
    public final String toString()
    {
        // For debugging only
        StringBuilder sb = new StringBuilder();
        String ch = this.isHorizontal() ? "Row" : "Col";
        sb.append(ch).append(" [");
        sb.append("_ordeal=").append(this.index);
        sb.append(", _maxWidth=").append(this.maxWidth);
        sb.append(", _range=").append(this.range);
        sb.append(", ").append(this.getCellCount()).append(" cells=");
        sb.append(cells).append("]");
        return sb.toString();
    }
}

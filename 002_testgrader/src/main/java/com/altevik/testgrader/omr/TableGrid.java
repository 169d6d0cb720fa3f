package com.altevik.testgrader.omr;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.ColorFill;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.drawing.DotGraphic;
import com.altevik.testgrader.drawing.PointMarkers;
import com.altevik.testgrader.drawing.RectOutline;
import com.altevik.testgrader.drawing.Segment;
import com.altevik.testgrader.drawing.StrokeStyle;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.circle.Circle;
import com.altevik.testgrader.omr.circle.CircleFitter;
import com.altevik.testgrader.omr.circle.CircleList;
import com.altevik.testgrader.omr.circle.SampledCircle;
import com.altevik.testgrader.omr.circle.ThresholdEstimator;
import com.altevik.testgrader.omr.grid.CellGrid;
import com.altevik.testgrader.omr.lines.AxisLine.Orientation;
import com.altevik.testgrader.omr.table.AbstractCellSlice;
import com.altevik.testgrader.omr.table.Cell2;
import com.altevik.testgrader.omr.table.LineSlice;
import com.altevik.testgrader.omr.table.Table2;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Arranges detected circles into a table of about expectedRows by expectedColumns cells. It
 * locates circles for empty cells from their neighbours and adds missing rows. Trace drawings are
 * collected only when debug or trace logging is on.
 */
@SuppressWarnings("rawtypes")
public class TableGrid {
    private static final Logger log = LoggerFactory.getLogger(TableGrid.class);
    private final CircleList figure;
    private final CircleFitter tracer;
    private final List<Drawable> traceFigures = Lists.newLinkedList();
    private final Rectangle bounds;
    private final int expectedRows;
    private final int expectedColumns;

    private Table2 table;
    /**
     * Null until first read by getAverageRadius or set by setAverageRadius.
     */
    private Point2D.Double averageRadius;

    /**
     * Constructor.
     *
     * @param circles The circles found in the image.
     * @param tracer  The circle fitter used to locate circles for empty cells.
     */
    public TableGrid(final CircleList circles, final CircleFitter tracer, final Rectangle rect,
                     final int expectedRows, final int expectedColumns) {
        this.figure = circles;
        this.tracer = tracer;
        this.bounds = rect;
        this.expectedRows = expectedRows;
        this.expectedColumns = expectedColumns;

        // Runs last, because it reads the fields set above.
        buildCells();
    }

    /**
     * Constructor.
     *
     * @param circles The circles found in the image.
     * @param tracer  The circle fitter used to locate circles for empty cells.
     */
    public TableGrid(final CircleList circles, final CircleFitter tracer, final CellGrid grid,
                     final int expectedRows, final int expectedColumns) {
        this.figure = circles;
        this.tracer = tracer;
        this.bounds = grid.getBounds();
        this.expectedRows = expectedRows;
        this.expectedColumns = expectedColumns;

        this.table = new Table2(grid);
        // This path fills empty cells strictly and never calls fillMissingRows.
        fillEmptyCells(grid.getRadius(), true);
    }

    private void buildCells() {
        //////////////////////////////////////////////////////
        ///
        /// Sort the figures into cells.
        ///
        //////////////////////////////////////////////////////

        final List<Circle> circles = Lists.newArrayList(this.figure.getCircles());

        // Wrap every real circle in a cell.
        final LinkedList<Cell2> cells = Lists.newLinkedList();
        for (final Circle circle : circles) {
            // Placeholder circles have no information and will be ignored.
            if (circle.isPlaceholder()) {
                continue;
            }

            cells.add(new Cell2(circle));
            if (log.isDebugEnabled()) {
                // Outlines are recorded only when debug logging is on, as trace output.
                this.traceFigures.add(new RectOutline(circle));
            }
        }

        log.debug("Expected {} by {} = {} cells. Created {} cells.",
            this.expectedRows, this.expectedColumns, this.expectedRows * this.expectedColumns, cells.size());

        // Build the table slices; the tolerance is one and a half average radii.
        final Point2D averageRadius = getAverageRadius();
        // E.g. average radii (10, 12) give tolerances of 15 and 18.
        final int radiusX = (int) Math.round(averageRadius.getX() * 1.5);
        final int radiusY = (int) Math.round(averageRadius.getY() * 1.5);

        final Orientation sliceOrientation;
        final int rowRadius;
        final int colRadius;
        final Comparator<Cell2> sortLines;
        final Comparator<Cell2> sortCells;

        // Lines run along the longer axis. With rows >= columns they are rows sorted by Y then X,
        // and the crossing slices are columns. Otherwise everything is transposed, and rowRadius
        // comes from X.
        if (this.expectedRows >= this.expectedColumns) {
            // Find rows.
            sliceOrientation = Orientation.Horz;
            rowRadius = radiusY;
            colRadius = radiusX;
            sortLines = new Cell2.ByYThenX();
            sortCells = new Cell2.ByXThenY();
        }
        else {
            sliceOrientation = Orientation.Vert;
            rowRadius = radiusX;
            colRadius = radiusY;
            sortLines = new Cell2.ByXThenY();
            sortCells = new Cell2.ByYThenX();
        }
        final Orientation cellOrientation = sliceOrientation.opposite();

        // Sorting in line order lets the single pass below close each line for good once a cell no
        // longer fits it.
        Collections.sort(cells, sortLines);

        final List<LineSlice> lines = Lists.newArrayList();
        // The first line gets index 0; each new one takes the next index.
        lines.add(new LineSlice(sliceOrientation, 0, rowRadius));

        // One pass only. We don't try to insert circles into successful rows.
        for (final Cell2 cell : cells) {
            if (!lines.get(lines.size() - 1).addCell(cell)) {
                // The cell doesn't fit the current slice, so it starts a new one.
                lines.add(new LineSlice(sliceOrientation, lines.size(), rowRadius));
                lines.get(lines.size() - 1).addCell(cell);
            }
        }

        log.debug("Created {} {} table slices.", lines.size(), sliceOrientation);

        // Once we have the slices, we use them to build the crossing slices.
        final SliceList slices = new SliceList();
        for (int r = 0; r < lines.size(); r++) {
            final LineSlice row = lines.get(r);
            // Sort the cells within the slice.
            row.sort(sortCells);

            // Build the crossing slices, adding empty cells where a slice
            // gets no cell from this row.
            slices.rewind();
            final Iterator<Cell2> cellIter = row.cellIterator();
            while (cellIter.hasNext()) {
                final Cell2 cell = cellIter.next();
                if (!slices.hasNext()) {
                    // All columns past the last one get added to the end.
                    slices.add(new CellSlice(cellOrientation, colRadius, r, cell));
                    continue;
                }

                // See if the cell can be part of the existing column. If not,
                // it begins a new column. Empty cells are filled in later.
                while (true) {
                    final CellSlice column = slices.next();
                    final int result = column.tryAppend(cell);
                    if (result > 0) {
                        // The cell lies past this column.
                        if (!slices.hasNext()) {
                            // All columns past the last one get added to the end.
                            slices.add(new CellSlice(cellOrientation, colRadius, r, cell));
                            break;
                        }
                        // This column gets an empty cell for the row.
                        column.tryAppend(null);
                    }
                    else {
                        if (result < 0) {
                            // The cell lies before this column: insert a new column in front of it.
                            slices.previous2();
                            // previous2 moved the cursor back onto the slice just tried. The new
                            // slice therefore goes in front of it, and that slice is tried again
                            // for the next cell.
                            slices.add(new CellSlice(cellOrientation, colRadius, r, cell));
                        }
                        break;
                    }
                }
            }

            // Finish off the row by adding empty cells.
            while (slices.hasNext()) {
                final CellSlice column = slices.next();
                column.tryAppend(null);
            }
        }

        final List<CellSlice> columns = slices.getSlices();

        log.debug("Created {} {} slices.", columns.size(), sliceOrientation.opposite());

        // For each row, assign it a sequential row number, starting at 0.
        for (int r = 0; r < columns.size(); r++) {
            final CellSlice slice = columns.get(r);
            // Indices follow list order and are not renumbered after the removals below; removal
            // ties are broken by them.
            slice.setRowIndex(r);
        }

        // See if there are too many rows (or columns). If so, drop the ones
        // with the fewest filled cells.
        if (!columns.isEmpty()) {
            // Crossing slices are vertical when the lines are rows, so they are checked against
            // expectedColumns; horizontal ones are checked against expectedRows.
            final int expCellsPerRow = columns.get(0).getOrientation() == Orientation.Horz ? this.expectedRows : this.expectedColumns;
            if (columns.size() > expCellsPerRow) {
                // Orders slices by filled cell count, then by index.
                final class CellsRowPair implements Comparable<CellsRowPair> {
                    private int filled;
                    CellSlice slice;

                    public CellsRowPair(final int filled, final CellSlice slice) {
                        this.filled = filled;
                        this.slice = slice;
                    }

                    @Override
                    public final int compareTo(final CellsRowPair other) {
                        int compare = Ints.compare(this.filled, other.filled);
                        if (compare == 0) {
                            compare = Ints.compare(this.slice.getIndex(), other.slice.getIndex());
                        }
                        return compare;
                    }
                }

                final List<CellsRowPair> sorted = Lists.newArrayListWithCapacity(columns.size());

                for (final CellSlice slice : columns) {
                    sorted.add(new CellsRowPair(slice.countFilled(), slice));
                }

                // Ascending order puts the emptiest slices first, with the lower index first on
                // ties. E.g. 7 slices with filled counts 3,9,9,1,9,3,9 and 5 expected drop index
                // 3, then index 0.
                Collections.sort(sorted);
                final int remove = columns.size() - expCellsPerRow;

                for (final CellsRowPair cr : sorted.subList(0, remove)) {
                    columns.remove(cr.slice);
                }
            }
        }

        // Now the columns are organized into a table.
        this.table = new Table2(columns);

        log.debug("Table is {}full.", TextUtils.notPrefix(this.table.isAllEmpty()));

        // Empty cells are located from neighbours that have circles, so an all-empty table gives
        // nothing to work from.
        if (!this.table.isAllEmpty()) {
            fillEmptyCells(getAverageRadius(), false);
        }

        // Runs even when the table is all empty.
        fillMissingRows(false);
    }

    /**
     * Creates missing rows while fewer than the expected rows exist.
     *
     * @param strict Passed on when collecting the empty cells to fill.
     */
    private void fillMissingRows(final boolean strict) {
        // The loop stops as soon as fillMissingRow reports no progress, so it ends even when the
        // expected count is never reached.
        if (this.table.getRowCount() < this.expectedRows) {
            final RowFiller filler = new RowFiller(this);
            while (this.table.getRowCount() < this.expectedRows) {
                if (!filler.fillMissingRow()) {
                    break;
                }
                log.debug("Missing {} rows.", this.expectedRows - this.table.getRowCount());

                // Figure out what's in this new row.
                fillEmptyCells(getAverageRadius(), strict);
            }

            log.debug("Missing {} rows.", this.expectedRows - this.table.getRowCount());
        }
    }

    /**
     * The stored radius replaces the centroid-based value for later calls, and missing rows are
     * retried in strict mode.
     */
    public final void setAverageRadius(final Point2D.Double averageRadius, final boolean strict) {
        this.averageRadius = averageRadius;

        // Retry creating missing rows with the new radius.
        fillMissingRows(true);
    }

    /**
     * Returns null when neither fit yields a non-placeholder circle. fitAround gets a diameter of
     * twice the radius, so (10, 12) gives 20 by 24. sampledCircles is passed on to fitAround and
     * may be null.
     */
    private Circle findCircle(final PointRegion figure, final Point2D radius, final List<Circle> sampledCircles) {
        Circle circle;

        // First, try fitting the circle from its edges.
        circle = this.tracer.fitFromEdges(figure);
        if (circle != null && !circle.isPlaceholder()) {
            log.debug("Found a circle for empty cell using convertToCircleBasedOnSecondEdgeMidPoints() method.");
            return circle;
        }

        // Then try fitting around the figure using the radius estimate.
        circle = this.tracer.fitAround(figure, radius.getX() * 2, radius.getY() * 2, sampledCircles);
        if (circle != null && !circle.isPlaceholder()) {
            log.debug("Found a circle for empty cell using convertToCircle(figure_, radiusXY) method.");
            return circle;
        }

        // No circle found.
        return null;
    }

    /**
     * Places each cell from collectCells(strict) where lines through its nearest filled neighbours
     * in its row and column cross. It then searches a box around that point for a circle, first on
     * all points and then on threshold-filtered points. Cells that can't be placed or fitted are
     * left as they are.
     */
    public void fillEmptyCells(final Point2D radius, final boolean strict) {
        final List<Cell2> cells = this.table.collectCells(strict);
        log.debug("Table has {} empty cells.", cells.size());

        log.debug("Average radius is {}.", radius);
        // The search box reaches 1.5 radii each way, as in buildCells.
        final int radiusX = (int) Math.round(radius.getX() * 1.5);
        final int radiusY = (int) Math.round(radius.getY() * 1.5);

        // Fill empty cells in the row or column.
        for (final Cell2 cell : cells) {
            // horzCells is a list of the two closest cells to the left or right.
            final List<Cell2> horzCells = getAdjacentCells(cell, Orientation.Horz);
            // vertCells is a list of the two closest cells above or below.
            final List<Cell2> vertCells = getAdjacentCells(cell, Orientation.Vert);

            // Fit lines through the neighbouring cells; their intersection is the cell's center.
            Line horzLine = fitLine(horzCells, Orientation.Horz);
            Line vertLine = fitLine(vertCells, Orientation.Vert);
            boolean ok = true;

            if (horzLine == null && vertLine == null) {
                ok = false;
            }
            else if (horzLine == null) {
                // No horizontal neighbours: derive the horizontal line from the two vertical ones.
                if (vertCells.size() != 2) {
                    log.debug("Only one vert point!");
                    ok = false;
                }
                else {
                    // Interpolate the cell's Y center from the two vertical cells.
                    final Cell2 a = vertCells.get(0);
                    final Cell2 b = vertCells.get(1);
                    // Fixed-point slope in pixels per row, times 1000. a and b come from different
                    // rows, so the divisor is never zero. E.g. rows 2 and 4 at Y 400 and 500 give
                    // 50000, so row 3 gets 400 + 50 = 450; integer division truncates.
                    final int slope = (a.getYCenter() - b.getYCenter()) * 1000
                        / (a.getRow() - b.getRow());
                    final int offset = a.getYCenter() + (cell.getRow() - a.getRow()) * slope / 1000;

                    horzLine = ExamUtils.lineFrom(new Vector2D(a.getXCenter(), offset));
                }
            }
            else if (vertLine == null) {
                // Nothing to do.
                ok = false;
            }

            if (ok) {
                // Find the intersection of the two lines.
                final Vector2D center = horzLine.intersection(vertLine);
                // Line.intersection returns null for parallel lines.
                if (center == null) {
                    ok = false;
                }
                else {
                    cell.setXCenter((int) Math.round(center.getX()));
                    cell.setYCenter((int) Math.round(center.getY()));
                    log.debug("Found lines intersect at {}.", center);

                    if (log.isTraceEnabled()) {
                        final StrokeStyle stroke = new StrokeStyle()
                            .setWidth(0.75)
                            .setChild(new ColorFill(Color.PINK));
                        final Point centerPt = new Point(cell.getXCenter(), cell.getYCenter());

                        for (final Cell2 k : horzCells) {
                            this.traceFigures.add(new Segment(centerPt, k.getCenter()).setChild(stroke));
                        }
                        for (final Cell2 k : vertCells) {
                            this.traceFigures.add(new Segment(centerPt, k.getCenter()).setChild(stroke));
                        }
                    }
                }
            }

            if (!ok) {
                // Couldn't find a good fit?
                continue;
            }

            // E.g. center (200, 300) with half-sizes 15 and 18 gives x 185, y 282, 30 by 36. This
            // is passed on as corners (185, 282) and (215, 318).
            final Rectangle bounds = new Rectangle(cell.getXCenter(), cell.getYCenter(), 0, 0);
            bounds.grow(radiusX, radiusY);

            log.debug("Empty cell's calculated bounds are {}", bounds);
            cell.setNeighborBounds(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);

            if (log.isTraceEnabled()) {
                this.traceFigures.add(new ClipRect(bounds));
            }

            // Collect the points in the cell's bounds and try to fit a circle.
            final List<Circle> sampledCircles = Lists.newArrayList();
            PointRegion figure = ExamUtils.regionInRect(this.figure.getImage(), bounds);
            Circle circle = findCircle(figure, radius, sampledCircles);

            if (circle != null) {
                cell.setCircle(circle);
                continue;
            }

            // No circle found: retry with the points filtered by an estimated
            // black/white threshold.
            final double threshold = new ThresholdEstimator(this.figure.getImage()).estimateThreshold(figure);
            log.debug("Black/white threshold = {}.", threshold);
            final PointRegion newpoints = ExamUtils.refineRegion(this.figure.getImage(), figure, threshold);

            log.debug("Original figure has {} points, filtered figure has {} points.",
                figure.getPoints().size(), newpoints.getPoints().size());

            // This attempt passes no sample list, so the trace markers below only show samples
            // from the first attempt.
            circle = findCircle(newpoints, radius, null);

            if (circle != null) {
                cell.setCircle(circle);
                continue;
            }

            if (log.isTraceEnabled()) {
                this.traceFigures.add(new DotGraphic(figure, this.figure.getImage()));
            }

            if (log.isTraceEnabled()) {
                for (final Circle circ : sampledCircles) {
                    this.traceFigures.add(new PointMarkers((SampledCircle) circ, false));
                }
            }

            // Save the area around the circle we were unable to find.
            if (FailedCircleDebug.LOGGER.isTraceEnabled() && !figure.isEmpty()) {
                // Saving runs only with trace logging on that logger and a non-empty region. A
                // null file skips it, and an IOException is logged, not thrown.
                final SubImage poorlySampledCircle = new SubImage(this.figure.getImage(), figure.getBounds());
                try {
                    final File failed = FailedCircleDebug.getFailedCircleFile();
                    if (failed != null) {
                        FailedCircleDebug.LOGGER.trace("Saving failed circle to {}.", failed);
                        ImageUtils.savePng(poorlySampledCircle, failed);
                    }
                }
                catch (final IOException e) {
                    log.error("Unable to save failed circle. {}.", e);
                }
            }
        }
    }

    /**
     * Returns up to two of the nearest cells with a circle, searching outward
     * from the given cell along its row (Horz) or its column (Vert).
     */
    private List<Cell2> getAdjacentCells(final Cell2 cell, final Orientation orientation) {
        final List<Cell2> found = Lists.newArrayList();
        final boolean horizontal = orientation == Orientation.Horz;
        final int row = cell.getRow();
        final int col = cell.getCol();
        final int pos = horizontal ? col : row;
        final int count = horizontal ? this.table.getColumnCount() : this.table.getRowCount();
        // Checks distances 1, 2, ... alternately before and after the cell, before first, out to
        // the farther edge. It stops at two hits, which may lie on the same side. E.g. column 0 of
        // 5 checks columns 1 to 4 only. It may return fewer than two cells.
        final int max = Math.max(pos, count - pos - 1);

        for (int i = 0; i < max; i++) {
            final Cell2 before = horizontal ? cellAt(row, col - i - 1) : cellAt(row - i - 1, col);
            if (before != null && !before.hasNoCircle()) {
                found.add(before);
                if (found.size() == 2) {
                    break;
                }
            }

            final Cell2 after = horizontal ? cellAt(row, col + i + 1) : cellAt(row + i + 1, col);
            if (after != null && !after.hasNoCircle()) {
                found.add(after);
                if (found.size() == 2) {
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Only the first two cells are used. A single cell gives a line through it at 0 (Horz) or π/2
     * (Vert) radians with 1e-6 tolerance; an empty list gives null.
     */
    static Line fitLine(final List<Cell2> points, final Orientation ori) {
        if (points.isEmpty()) {
            // With the cell(s) we have, we can't decide which line we want.
            return null;
        }

        final Vector2D initialPt = new Vector2D(points.get(0).getXCenter(), points.get(0).getYCenter());
        if (points.size() >= 2) {
            // Multiple cells, so we can find a fit.
            final Vector2D secondPt = new Vector2D(points.get(1).getXCenter(), points.get(1).getYCenter());

            return ExamUtils.lineBetween(initialPt, secondPt);
        }

        // We can only return the specified orientation
        final double angle = ori == Orientation.Horz ? 0 : Math.PI / 2;
        return new Line(initialPt, angle, 1e-6);
    }

    /**
     * Returns the cell in a specific row and column. If we're out of bounds,
     * returns null.
     */
    private Cell2 cellAt(final int row, final int col) {
        if (row < 0 || row >= this.table.getRowCount()) {
            return null;
        }
        else if (col < 0 || col >= this.table.getColumnCount()) {
            return null;
        }

        // Cells are indexed [row][column].
        return this.table.getCells()[row][col];
    }

    public final List<Drawable> getFigures() {
        return this.traceFigures;
    }

    public final Point2D getAverageRadius() {
        if (this.averageRadius == null) {
            // centroid() must return a Point2D.Double, or the cast throws ClassCastException.
            this.averageRadius = (java.awt.geom.Point2D.Double) this.figure.centroid();
        }

        return this.averageRadius;
    }

    public final Table2 getTable() {
        return this.table;
    }

    public final CircleList getFigure() {
        return this.figure;
    }

    public final CircleFitter getTracer() {
        return this.tracer;
    }

    public final Rectangle getBounds() {
        return this.bounds;
    }

    /**
     * Returns the same live list as getFigures.
     */
    public final List<Drawable> getTraceFigures() {
        return this.traceFigures;
    }

    /**
     * A crossing slice built one row at a time, with empty Cell2 entries for rows that had no cell
     * in it. Its index stays -1 until setRowIndex.
     */
    final class CellSlice extends AbstractCellSlice {
        public CellSlice(final Orientation orientation, final int centerAxis, int initialRow, final Cell2 cell) {
            super(orientation, -1, centerAxis);
            // The index is assigned later. Pad with empty cells for the rows before this one.
            while (initialRow-- > 0) {
                // E.g. initialRow 3 puts three empty cells first, so the given cell lands at
                // position 3.
                this.cells.add(new Cell2());
            }

            this.cells.add(cell);
        }

        public final void setRowIndex(final int i) {
            this.index = i;
        }

        /**
         * Returns:
         * <ul>
         *   <li>0 - The cell was appended.</li>
         *   <li>1 - The cell lies beyond this slice and was not appended.</li>
         *   <li>-1 - The cell lies before this slice and was not appended.</li>
         * </ul>
         */
        public final int tryAppend(final Cell2 cell) {
            if (cell == null) {
                // No cell for this row: append an empty one.
                this.cells.add(new Cell2());
                return 0;
            }

            // Cells without a circle are always accepted.
            if (cell.hasNoCircle()) {
                this.cells.add(cell);
                return 0;
            }

            // If this column is empty, we have to add the cell.
            if (this.cells.isEmpty()) {
                this.cells.add(cell);
                return 0;
            }

            // Get the last cell with a circle in this slice and compare the
            // new cell's position against it.
            ListIterator<Cell2> iter = this.cells.listIterator(this.cells.size());
            Cell2 lastRealCell = iter.previous();

            // Search our column for a non-placeholder cell.
            while (lastRealCell.hasNoCircle()) {
                if (!iter.hasPrevious()) {
                    break;
                }
                lastRealCell = iter.previous();
            }

            if (lastRealCell.hasNoCircle()) {
                // We hit the head of the column without finding a real cell.
                this.cells.add(cell);
                return 0;
            }

            // Compared through cellSize of both cells. A difference within maxWidth either way
            // continues the slice; otherwise its sign tells the caller where the cell lies.
            final int offsetDelta = cellSize(cell) - cellSize(lastRealCell);
            if (Math.abs(offsetDelta) <= this.maxWidth) {
                // The column is continuing, and we're good.
                this.cells.add(cell);
                return 0;
            }

            if (offsetDelta < 0) {
                return -1;
            }

            return 1;
        }

        @Override
        public final int getCenter() {
            return 0;
        }

        public final int countFilled() {
            int count = 0;
            for (final Cell2 cell : this.cells) {
                if (cell != null && !cell.hasNoCircle()) {
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * A list with a cursor. next() returns the slice at the cursor and advances. add inserts at
     * the cursor and advances past the new slice, so the following next() returns the slice that
     * was there. previous2 steps back one.
     */
    final class SliceList {
        private final List<CellSlice> slices = Lists.newArrayList();
        private int cursor = 0;

        private SliceList() {
        }

        public final List<CellSlice> getSlices() {
            return this.slices;
        }

        public final boolean hasNext() {
            return this.cursor < this.slices.size();
        }

        public final CellSlice next() {
            return this.slices.get(this.cursor++);
        }

        public final CellSlice previous2() {
            return this.slices.get(--this.cursor);
        }

        public final void add(final CellSlice cs) {
            this.slices.add(this.cursor++, cs);
        }

        public final void rewind() {
            this.cursor = 0;
        }
    }
}

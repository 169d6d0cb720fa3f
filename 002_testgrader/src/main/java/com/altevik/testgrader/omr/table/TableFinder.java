package com.altevik.testgrader.omr.table;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.GridLines;
import com.altevik.testgrader.omr.region.MaskImage;
import com.altevik.testgrader.omr.region.MinPointCountPredicate;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.region.RegionFinder;
import com.altevik.testgrader.omr.circle.Circle;
import com.altevik.testgrader.omr.circle.CircleFitter;
import com.altevik.testgrader.omr.circle.CircleList;
import com.altevik.testgrader.omr.lines.AxisLine;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a table of cells from the circles found on a page.
 */
public class TableFinder
{
    private static final Logger logger = LoggerFactory.getLogger(
        TableFinder.class);

    /** Grid lines used to map page coordinates */
    private final GridLines mapper;

    /** Link to original page */
    private final CircleList page;

    /** The main table that provides access to circle information */
    private Table2 table;

    /**
     * Constructor.
     */
    public TableFinder(GridLines mapper, CircleList page)
    {
        this.mapper = mapper;
        this.page = page;

        // The table is built once here; later methods read and fill it.
        buildTable();
    }

    /**
     * Constructs a gridded table based on the contents of the sheet.
     */
    private void buildTable()
    {
        // Copy the circles from the page into a modifiable list
        List<Circle> circles = Lists.newArrayList(this.page.getCircles());

        // STEP 1 - Scan the circles, building a list of all the
        // square markings. These will eventually be split into
        // rows and columns.
        LinkedList<Cell2> cells = Lists.newLinkedList();
        for (Circle c : circles)
        {
            // Ignore circles that have been marked place holders and never
            // to be turned into Cell2s
            if (c.isPlaceholder())
                continue;

            // Cells take centers in the mapper's shifted space, so the slicing below works on
            // those coordinates.
            cells.add(new Cell2(c, this.mapper));
        }

        // Max width applied to columns
        Point2D centroid = this.page.centroid();
        // The column spread limit is 1.5 times the centroid's x value, rounded: 12.0 gives 18.
        // Rows use the y value the same way.
        int maxWidth = (int) Math.round(1.5 * centroid.getX());

        // Max height applied to rows
        int maxHeight = (int) Math.round(1.5 * centroid.getY());

        // Find columns by sorting the markings by their x-position
        // and then clustering them around their column.
        Collections.sort(cells, new Cell2.ByXThenY());
        List<CellSlice> columns = Lists.newArrayList();
        LineSlice currentSlice = new LineSlice(
            AxisLine.Orientation.Vert, 0, maxWidth);
        // The first slice is created before the loop and takes index 0, so numbering continues
        // from 1. With no cells, one empty slice remains.
        int index = 1;
        columns.add(currentSlice);
        for (Cell2 c : cells)
        {
            // Cells arrive in x order, so a refused cell lies past the current column and opens
            // the next one. A fresh slice always accepts its first cell.
            if (!currentSlice.addCell(c))
            {
                currentSlice = new LineSlice(
                    AxisLine.Orientation.Vert, index++, maxWidth);
                columns.add(currentSlice);
                currentSlice.addCell(c);
            }
        }

        // Find rows by sorting the markings by their y-position
        // and then clustering them around their row.
        Collections.sort(cells, new Cell2.ByYThenX());
        List<CellSlice> rows = Lists.newArrayList();
        currentSlice = new LineSlice(
            AxisLine.Orientation.Horz, 0, maxHeight);
        index = 1;
        rows.add(currentSlice);
        for (Cell2 c : cells)
        {
            // Same clustering by y for rows; each cell ends up in exactly one row and one column.
            if (!currentSlice.addCell(c))
            {
                currentSlice = new LineSlice(
                    AxisLine.Orientation.Horz, index++, maxHeight);
                rows.add(currentSlice);
                currentSlice.addCell(c);
            }
        }

        // Merge the calculated rows and columns into a single table
        this.table = new Table2(rows, columns);

        // Bounds are only needed for cells without a circle; stop when
        // there are none.
        if (this.table.isAllEmpty())
            return;

        // Establish initial bounding boxes for the cells
        List<Cell2> emptyCells = this.table.listCells();
        // listCells also stores placeholders for missing positions, so every cell returned here,
        // old or new, gets bounds.
        for (Cell2 cell : emptyCells)
        {
            // Get bounds for the cell in original page space
            Point pt = this.mapper.shiftBackward(
                cell.getXCenter(),
                cell.getYCenter());

            // Neighbor bounds are in shifted space and are shifted back one coordinate at a time.
            // A 0 bound falls back to the outer grid line at the cell's position.
            int x0, y0, x1, y1;
            int pos;

            // x0
            if ((pos = cell.getLeft()) == 0)
                x0 = this.mapper.getLeftVertical().getPositionAtCoordinate(pt.y);
            else
                x0 = this.mapper.shiftBackward(pos, pt.y).x;

            // y0
            if ((pos = cell.getTop()) == 0)
                y0 = this.mapper.getTopHorizontal().getPositionAtCoordinate(pt.x);
            else
                y0 = this.mapper.shiftBackward(pt.x, pos).y;

            // x1
            if ((pos = cell.getRight()) == 0)
                x1 = this.mapper.getRightVertical().getPositionAtCoordinate(pt.y);
            else
                x1 = this.mapper.shiftBackward(pos, pt.y).x;

            // y1
            if ((pos = cell.getBottom()) == 0)
                y1 = this.mapper.getBottomHorizontal().getPositionAtCoordinate(pt.x);
            else
                y1 = this.mapper.shiftBackward(pt.x, pos).y;

            // Width and height include both edges: x0 10 and x1 29 give width 20.
            Rectangle bounds = new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
            cell.setUnadjustedBounds(bounds);
        }
    }

    /**
     * True iff no cell of the table lacks a circle
     */
    public final boolean isEmpty()
    {
        return this.table.isAllEmpty();
    }

    /**
     * @return The table built from the page's circles
     */
    public final Table2 getTable()
    {
        return this.table;
    }

    /**
     * Fills holes in the table with round cells identified
     */
    public final void fillEmptyCells(PointRegion cellRegion,
    	List<PointRegion> regions,
        CircleFitter fitter,
        List<Circle> fittedCircles,
        List<PointRegion> rejectedRegions)
    {
        // Items identifying location and extent of placeholders
        List<Cell2> emptyCells = this.table.listCells();
        // listCells above returns only cells still without a circle, so cells filled by an earlier
        // call are not revisited. The centroid scales the fit limits below.
        final Point2D centroid = this.page.centroid();

        final double threshold = page.blackWhiteThreshold();

        for (Cell2 cell : emptyCells)
        {
            logger.debug("Processing empty cell {}.", cell);

            // Bounds were set in buildTable for every cell lacking a circle at that time.
            Rectangle bounds = cell.getUnadjustedBounds();

            // Collect the points within the bounds of the empty cell
            List<Point> pts = Lists.newArrayList();
            // Points from the cell region, the circles and the regions are pooled and may repeat
            // where those sources overlap.
            cellRegion.addPointsWithin(bounds, pts);

            // Also collect points within circles
            for (Circle circle : this.page.getCircles())
            {
                // Circles may have been fitted around marks, in which case
                // they already define any grid elements that overlap
                if (!bounds.intersects(circle.getFigure().getBounds()))
                    continue;

                // Add circle points that lie within the empty cell
                circle.getFigure().addPointsWithin(bounds, pts);
            }

            // Also collect points within multi-circles
            for (PointRegion mcircle : regions)
            {
                // Candidate markings may have been fitted around marks, in
                // which case they already define any grid elements that
                // overlap
                Rectangle rect = mcircle.getBounds();
                if (!bounds.intersects(rect))
                    continue;

                // Add points in the marking that lie within the empty cell
                mcircle.addPointsWithin(bounds, pts);
            }

            // Eliminate points that are outside the bounds of the cell grid
            final GridLines mapper = this.mapper;
            // Collections2.filter returns a lazy view; containsPoint is evaluated each time the
            // view is read.
            Collection<Point> boundedPts = Collections2.filter(
                pts, new Predicate<Point>()
                {
                    @Override
                    public boolean apply(Point pt)
                    {
                        return mapper.containsPoint(pt);
                    }
                });

            // Add the points from prior table picture to form
            // the basis of a new figure
            List<Circle> mcircles = Lists.newLinkedList();
            final CircleList mgrid = this.page;
            // original keeps every in-grid point; only figure drops pixels lighter than the
            // threshold.
            PointRegion original = new PointRegion(boundedPts);
            PointRegion figure = original.filter(
                // Remove any pixels that are lighter than the
                // black/white threshold for the page
                new Predicate<Point>()
                {
                    @Override
                    public boolean apply(Point p)
                    {
                        double gray = mgrid.getImage().getGray(p.x, p.y);
                        return gray <= threshold;
                    }
                });

            // Display the figure
            if (logger.isTraceEnabled())
            {
                logger.trace("Black/white threshold = {}.",
                    String.format("%.3f", threshold));

                logger.trace("Original figure has {} points.", original.size());
                logger.trace("Filtered figure has {} points.", figure.size());
            }

            // Find separate subfigures in the picture
            MaskImage mask = new MaskImage(figure);
            // Regions under 30 points are discarded before fitting.
            RegionFinder finder = new RegionFinder(mask)
                .addFilter(new MinPointCountPredicate(30));
            List<PointRegion> regs = finder.findRegions();

            if (logger.isTraceEnabled())
                logger.trace("Found {} separate figures.", regs.size());

            // Examine the regions in the candidate image
            for (PointRegion reg : regs)
            {
                // Transform each subfigure using the mask's offset
                // so that it corresponds to page coordinates
                PointRegion pastte = mask.toGlobal(reg);

                // Fit a circle around the region
                Circle circle = fitter.fitAround(
                    pastte,
                    2.0 * centroid.getX(),
                    centroid.getY() * 2.0,
                    mcircles);

                // The fit limits are twice the centroid's x and y. On failure, the candidates
                // gathered in mcircles go to fittedCircles and the region goes to rejectedRegions.
                if (circle == null || circle.isPlaceholder())
                {// If can't find circle, show original sub figures
                    fittedCircles.addAll(mcircles);
                    rejectedRegions.add(pastte);

                    // Copy sub-figure to form basis of marking
                    // for later examination
                    continue;
                }

                // A circle was found. It keeps the fitted position and
                // radii, but its shape is the cell's unfiltered figure.
                Circle circle2 = new Circle(
                    circle.getCenterX(),
                    circle.getCenterY(),
                    circle.getRadiusX(),
                    circle.getRadiusY(),
                    original);

                // Adding the circle to the page makes it a point source for later empty cells in
                // the same call.
                this.page.addCircle(circle2);

                // Finally, assign the circle to the empty cell
                cell.setCircle(circle2);
                // When several regions yield circles, each is added to the page and the last one
                // stays on the cell.
                logger.debug("Found a circle for empty cell.");
            }
        }
    }

    /**
     * Returns a set of rectangles for the empty cells in the table
     */
    public final List<Rectangle> getCellBounds()
    {
        // Only cells still lacking a circle are listed, so filled cells drop out. Calling
        // listCells may also store placeholders.
        List<Rectangle> bounds = Lists.newLinkedList();

        List<Cell2> emptyCells = this.table.listCells();
        for (Cell2 cell : emptyCells)
            bounds.add(cell.getUnadjustedBounds());

        return bounds;
    }
}

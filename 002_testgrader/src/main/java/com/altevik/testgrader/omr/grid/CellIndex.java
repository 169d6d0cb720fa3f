package com.altevik.testgrader.omr.grid;

import com.altevik.testgrader.omr.Side;
import com.altevik.testgrader.omr.circle.Circle;
import com.altevik.testgrader.util.BoundingBox;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Indexes a collection of Cells allowing neighbors to be easily found.
 */
public class CellIndex {
	private static final Logger LOG = LoggerFactory
			.getLogger(CellIndex.class);

	private final Rectangle bounds;
	private final Cell2[][][] buckets;
	private final int cellWidth;
	private final int cellHeight;
	private int bucketWidth;
	private int bucketHeight;

	public CellIndex(List<Cell2> cells, Point2D cellSize) {
		// Rounded up, e.g. 9.2 becomes 10.
		cellWidth = Double.valueOf(Math.ceil(cellSize.getX())).intValue();
		cellHeight = Double.valueOf(Math.ceil(cellSize.getY())).intValue();

		bounds = computeBounds(cells);
		// With no non-empty cells the bounds are empty and buckets stays null.
		if (bounds.isEmpty()) {
			buckets = null;
			return;
		}

		// Each bucket is this times the cell width/height
		final int widthFactor = 4;
		final int heightFactor = widthFactor;
		bucketWidth = cellWidth * widthFactor;
		bucketHeight = cellHeight * heightFactor;

		// Ceiling division: a height of 250 with 40-pixel buckets gives 7 rows.
		final int bucketRows = (bounds.height + bucketHeight - 1) / bucketHeight;
		final int bucketCols = (bounds.width + bucketWidth - 1) / bucketWidth;

		// Initialize the buckets...
		buckets = new Cell2[bucketRows][bucketCols][];

		// Assign the cells to the appropriate buckets...
		for (final Cell2 cell : cells) {
			final Circle circle = cell.getCircle();
			if (circle == null) continue;
			// E.g. center x 130, bounds.x 50 and bucket width 40 put the cell in bucket column 2.
			final int x = ((circle.getCenterX() - bounds.x) / bucketWidth);
			final int y = ((circle.getCenterY() - bounds.y) / bucketHeight);
			// ArrayUtils.add returns a new array one longer, creating it when the bucket is null.
			buckets[y][x] = ArrayUtils.add(buckets[y][x], cell);
		}

		if (LOG.isTraceEnabled())
			logBucketStats(bucketRows, bucketCols);
	}

	private static Rectangle computeBounds(List<Cell2> cells) {
		final BoundingBox box = new BoundingBox();
		for (final Cell2 c : cells) {
			final Circle circle = c.getCircle();
			if (circle == null) continue;
			box.include(circle.getCenterX(), circle.getCenterY());
		}
		return box.bounds();
	}

	/**
	 * Finds the nearest Cell on the given side of cell, searching a rectangle
	 * that extends eight cells in that direction.
	 * <p>
	 * If side is TOP, returns the lowest cell found in the rectangle directly
	 * above.
	 * <p>
	 * If side is LEFT, returns the rightmost cell found in the rectangle
	 * directly to the left.
	 * <p>
	 * etc... Returns null if no cell is found.
	 */
	public final Cell2 findNearest(Cell2 cell, Side side) {
		final int width = 8;
		final Rectangle searchArea = searchArea(cell, side, cellWidth,
				cellHeight, width);
		
		final Rectangle boundedSearchArea;
		if (bounds.contains(searchArea)) {
			boundedSearchArea = searchArea;
		} else {
			boundedSearchArea = bounds.intersection(searchArea);
		}

		if (boundedSearchArea.isEmpty()) return null;

		// Compute the range of buckets covering the search rectangle...
		int offsetX = boundedSearchArea.x - bounds.x;
		int lastX = offsetX + boundedSearchArea.width - 1;
		int offsetY = boundedSearchArea.y - bounds.y;
		int lastY = offsetY + boundedSearchArea.height - 1;
		// Inclusive bucket range covering the clipped area from its first to its last pixel.
		final int bucketXMin = offsetX / bucketWidth;
		final int bucketXMax = lastX / bucketWidth;
		final int bucketYMin = offsetY / bucketHeight;
		final int bucketYMax = lastY / bucketHeight;

		Cell2 found = null;
		for (int x = bucketXMin; x <= bucketXMax; x++)
			for (int y = bucketYMin; y <= bucketYMax; y++) {
				final Cell2[] bucket = buckets[y][x];
				if (bucket == null) continue;
				for (final Cell2 f : bucket) {
					final Circle c = f.getCircle();
					if (c == null) continue;
					if (!boundedSearchArea.contains(c.getCenterX(), c.getCenterY())) continue;
					if (found == null) {
						found = f;
						continue;
					}

					// Preserve only the closest one found...
					Cell2 a, b;
					switch (side) {
					case TOP:
						a = found;
						b = f;
						// For TOP, a larger y is nearer to the cell below.
						if (a.getY() >= b.getY()) found = a;
						else found = b;
						break;
					case BOTTOM:
						a = found;
						b = f;
						if (a.getY() <= b.getY()) found = a;
						else found = b;
						break;
					case LEFT:
						a = found;
						b = f;
						if (a.getX() >= b.getX()) found = a;
						else found = b;
						break;
					case RIGHT:
						a = found;
						b = f;
						if (a.getX() <= b.getX()) found = a;
						else found = b;
						break;
					default:
						throw new IllegalArgumentException(String.format(
								"Unexpected value of enum: %s.", side));
					}
				}
			}
		return found;
	}

	/**
	 * A band two cells wide across the search axis and width cells long, starting one cell beyond
	 * the center. E.g. center (100,200), 10x10 cells, width 8 and TOP give x 90, y 110, w 20, h
	 * 80.
	 */
	public static Rectangle searchArea(Cell2 c, Side s, final int cellWidth, final int cellHeight, final int width) {
		Rectangle r;
		final int x = c.getX();
		final int y = c.getY();

		int rx, ry, rw, rh;
		if (s.isVertical()) {
			rx = x - cellWidth;
			rw = cellWidth << 1;
			rh = width * cellHeight;
			if (s == Side.TOP) {
				ry = y - cellHeight - rh;
			} else {
				ry = y + cellHeight;
			}
		} else {
			ry = y - cellHeight;
			rh = cellHeight << 1;
			rw = width * cellWidth;
			if (s == Side.LEFT) {
				rx = x - cellWidth - rw;
			} else {
				rx = x + cellWidth;
			}
		}
		r = new Rectangle(rx, ry, rw, rh);

		return r;
	}

	private void logBucketStats(final int bucketRows, final int bucketCols) {
		final int CAP = 100;
		int[] counts = new int[CAP];
		for (int y = 0; y < bucketRows; y++)
			for (int x = 0; x < bucketCols; x++) {
				final Cell2[] bucket = buckets[y][x];
				counts[bucket == null ? 0 : bucket.length]++;
			}
		int max = CAP - 1;
		// Drops trailing zero counts so only sizes up to the largest bucket are logged.
		while (max >= 0 && counts[max] == 0)
			max--;
		for (int x = 0; x <= max; x++)
			LOG.trace("{} of {}'s", counts[x], x);
	}
}

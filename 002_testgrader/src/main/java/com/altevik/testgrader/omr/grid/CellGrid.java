package com.altevik.testgrader.omr.grid;

import com.google.common.primitives.Ints;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Bounded;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This class represents a group of Cells (may contain null Cells where valid circles are absent) that have
 * been organized into a grid.
 */
public final class CellGrid implements Bounded, Iterable<Cell2> {
	/**
	 * Package-visible so CellIterator can read it directly.
	 */
	Cell2[][] cells; // [row][column]

	private Rectangle bounds;
	private Point2D.Double radius;

	/**
	 * Creates a new CellGrid which encompasses the entire contents of the given
	 * array.
	 * @param cells A two dimensional array containing Cell objects, some of which may be {@code null}.
	 */
	public CellGrid(Cell2[][] cells) {
		this.cells = cells;
		// A null array or a null first row becomes a 0x0 grid.
		if (this.cells == null || this.cells[0] == null) {
			this.cells = new Cell2[0][0];
		}
	}

	/**
	 * The number of rows contained in this CellGrid.
	 */
	public final int getRowCount() {
		return cells.length;
	}

	/**
	 * The number of columns contained in this CellGrid.
	 */
	public final int getColumnCount() {
		return cells.length == 0 ? 0 : cells[0].length;
	}

	/**
	 * Returns a virtual rectangle that surrounds this grid.
	 */
	@Override
	public final Rectangle getBounds() {
		// Cached until resetCache(), which every method that replaces cells calls when it
		// succeeds.
		if (bounds == null) {
			bounds = ExamUtils.boundsOf(this);
			bounds.grow(Double.valueOf(Math.ceil(1.5 * getRadius().getX()))
					.intValue(), Double.valueOf(
					Math.ceil(1.5 * getRadius().getY())).intValue());
		}
		return bounds;
	}

	/**
	 * Returns the trimmed mean x and y radius of the circles in this Grid.
	 */
	public final Point2D.Double getRadius() {
		if (radius == null) {
			radius = ExamUtils.meanRadius(this);
		}
		return radius;
	}

	/**
	 * Iterate over the cells in this grid row by row, starting on row 0, column 0.
	 */
	@Override
	public final Iterator<Cell2> iterator() {
		return new CellIterator(this);
	}

	/**
	 * Returns the Cell at (r,c), which may be null.
	 */
	public final Cell2 getCell(int row, int column) {
		return cells[row][column];
	}

	/**
	 * Returns true if (r,c) does not contain a non-empty cell.
	 */
	public final boolean isEmptyAt(int row, int column) {
		Cell2 c = getCell(row, column);
		return c == null || c.isEmpty();
	}

	/**
	 * Removes offset columns, chosen as those with the most empty cells. This happens only when
	 * the emptiest offset columns have clearly more empties than the next one (see
	 * findSplitIndex). Otherwise it returns false and the grid is unchanged.
	 */
	public final boolean removeColumn(int offset) {
		if (offset <= 0 || offset >= cells[0].length) {
			return false;
		}
		SliceStat[] emptyCellCounts = countEmptyPerColumn();
		int[] indicesToKeep = findSplitIndex(emptyCellCounts, offset,
				cells.length);
		if (indicesToKeep == null) { return false; }

		Cell2[][] newCells = new Cell2[cells.length][indicesToKeep.length];

		for (int row = 0; row < cells.length; row++) {
			for (int offsetIdx = 0; offsetIdx < indicesToKeep.length; offsetIdx++) {
				// indicesToKeep holds, for each kept column, how many removed columns precede it.
				// Adding it gives the original index: with 5 columns and {1,3} removed it is
				// [0,1,2], mapping to 0, 2, 4.
				int column = offsetIdx + indicesToKeep[offsetIdx];
				newCells[row][offsetIdx] = cells[row][column];
			}
		}

		cells = newCells;
		resetCache();

		return true;
	}

	public final boolean removeRow(int offset) {
		if (offset <= 0 || offset >= cells.length) {
			return false;
		}
		SliceStat[] emptyCellCounts = countEmptyPerRow();
		int[] indicesToKeep = findSplitIndex(emptyCellCounts, offset,
				cells[0].length);
		if (indicesToKeep == null) { return false; }

		Cell2[][] newCells = new Cell2[indicesToKeep.length][cells[0].length];

		for (int offsetIdx = 0; offsetIdx < indicesToKeep.length; offsetIdx++) {
			for (int column = 0; column < cells[0].length; column++) {
				int row = offsetIdx + indicesToKeep[offsetIdx];
				newCells[offsetIdx][column] = cells[row][column];
			}
		}

		cells = newCells;
		resetCache();

		return true;
	}

	/**
	 * Removes mostly empty rows from the first and last edges of the CellGrid.
	 * @param desiredMinWidth The expected number of filled cells in a row; rows falling well short of it are removed.
	 * @param maxRemoval The number of rows that should be removed.
	 * @return
	 * 		<code>True</code> if exactly maxRemoval rows have been removed, <code>false</code> otherwise.
	 */
	public final boolean trimColumns(int maxRemoval, int desiredMinWidth) {
		// If the top rows are trimmed but the total falls short of maxRemoval, those rows stay
		// removed and false is returned.
		if (maxRemoval <= 0 || maxRemoval >= cells.length) { return false; }

		SliceStat[] rowEmptyCounts = countEmptyPerRow();

		// E.g. 10 columns and desiredMinWidth 8 give 2.
		int maxLosses = cells[0].length - desiredMinWidth;
		int neededLeftRemove = 0;
		for (int i = 0; i < rowEmptyCounts.length; i++) {
			int emptyCount = rowEmptyCounts[i].getEmptyCount();
			if (isNarrowGap(emptyCount, maxLosses)) {
				neededLeftRemove++;
			} else {
				break;
			}
		}

		if (neededLeftRemove > 0) {
			if (neededLeftRemove > maxRemoval) { return false; }
			cells = Arrays.copyOfRange(cells, neededLeftRemove, cells.length);
			resetCache();
			if (neededLeftRemove == maxRemoval) {
				return true;
			}
			maxRemoval -= neededLeftRemove;
		}

		int neededRightRemove = 0;
		// Scans from the bottom using counts taken before the top trim, so indices refer to the
		// original rows.
		for (int i = rowEmptyCounts.length - 1; i >= 0; i--) {
			int emptyCount = rowEmptyCounts[i].getEmptyCount();

			if (isNarrowGap(emptyCount, maxLosses)) {
				neededRightRemove++;
			} else {
				break;
			}
		}

		if (neededRightRemove > 0) {
			if (neededRightRemove > maxRemoval) { return false; }
			cells = Arrays.copyOfRange(cells, 0, cells.length - neededRightRemove);
			resetCache();
			if (neededRightRemove == maxRemoval) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the row has at least two more empty cells than maxLosses, or at most one
	 * non-empty cell. E.g. 10 columns with maxLosses 4 qualify at 6 to 10 empty cells.
	 */
	private boolean isNarrowGap(int emptyCellCount, int maxLosses) {
		int losses = emptyCellCount - maxLosses;
		if (losses >= 2) { return true; }

		// At most one non-empty cell remains in the slice
		int remainingToLeft = cells[0].length - emptyCellCount;
		if (remainingToLeft <= 1) { return true; }

		return false;
	}

	private void resetCache() {
		this.bounds = null;
		this.radius = null;
	}

	private SliceStat[] countEmptyPerRow() {
		SliceStat[] r = new SliceStat[cells.length];
		for (int i = 0; i < cells.length; i++) {
			int emptyCount = 0;
			for (int j = 0; j < cells[0].length; j++) {
				Cell2 c = getCell(i, j);
				if (c == null || c.isEmpty()) {
					emptyCount++;
				}
			}
			r[i] = new SliceStat(i, emptyCount);
		}
		return r;
	}

	public final SliceStat[] countEmptyPerColumn() {
		SliceStat[] r = new SliceStat[cells[0].length];
		for (int j = 0; j < cells[0].length; j++) {
			int emptyCount = 0;
			for (int i = 0; i < cells.length; i++) {
				Cell2 c = getCell(i, j);
				if (c == null || c.isEmpty()) {
					emptyCount++;
				}
			}
			r[j] = new SliceStat(j, emptyCount);
		}
		return r;
	}

	/**
	 * Sorts the given array in place, emptiest first. The gap between the offset-th and next slice
	 * must exceed 40% of length, rounded: for length 10 it must be at least 5.
	 */
	private static int[] findSplitIndex(SliceStat[] rowColumnEmptyCounts,
			int offset, int length) {
		Arrays.sort(rowColumnEmptyCounts);

		SliceStat first = rowColumnEmptyCounts[offset - 1];
		SliceStat second = rowColumnEmptyCounts[offset];
		int diff = first.getEmptyCount() - second.getEmptyCount();
		if (diff <= Math.round(0.4f * length)) {
			// Gap too small.
			return null;
		}

		int[] result = new int[rowColumnEmptyCounts.length - offset];
		int[] X = new int[offset];
		for (int i = 0; i < offset; i++)
			X[i] = rowColumnEmptyCounts[i].index;
		Arrays.sort(X);

		for (int j = 0; j < offset; j++) {
			for (int p = X[j] - j; p < result.length; p++) {
				result[p]++;
			}
		}
		return result;
	}

	/**
	 * A tuple used to store information about row and column stats.
	 */
	public static final class SliceStat implements Comparable {
		private final int index;
		private final int emptyCount;

		public SliceStat(int index, int emptyCount) {
			this.index = index;
			this.emptyCount = emptyCount;
		}

		public final int getEmptyCount() {
			return emptyCount;
		}

		@Override
		public final String toString() {
			return "EmptyCellsPerSlice [slice=" + this.index + ", emptyCells="
					+ this.emptyCount + "]";
		}

		/**
		 * Order first by descending number of empty cells, then ascending index.
		 */
		@Override
		public final int compareTo(Object o) {
			SliceStat that = (SliceStat) o;
			int c = Ints.compare(that.emptyCount, this.emptyCount);
			if (c != 0) { return c; }
			return Ints.compare(this.index, that.index);
		}
	}
}

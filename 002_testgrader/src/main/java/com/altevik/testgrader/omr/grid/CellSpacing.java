/*
 * Estimates the pitch of a cell grid from the gaps recorded on each Cell2, separately for the left
 * and top sides, and turns a gap length into a count of cell steps. If the gaps barely vary, every
 * gap counts as one step. Otherwise a histogram of gap lengths is scanned with a sliding window
 * 1.5 dpi units wide to find the most common gap, and its centre is taken as one cell distance.
 * LinearSpacing then rounds any other gap to a number of cells.
 */
package com.altevik.testgrader.omr.grid;

import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.Side;
import com.altevik.testgrader.util.IntRange;

import java.awt.Point;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CellSpacing {
    private static final Logger LOGGER = LoggerFactory.getLogger(CellSpacing.class);

    static abstract interface Spacer {
        public abstract int spacingAt(int position);
    }

    static final class UniformSpacing implements CellSpacing.Spacer
    {
        private UniformSpacing() {}

        @Override
        public final int spacingAt(int position)
        {
            return 1;
        }
    }

    static final class LinearSpacing implements CellSpacing.Spacer
    {
        private final int cellSize;
        private final int secondCellStart;

        public LinearSpacing(int cellSize)
        {
            this.cellSize = cellSize;
            // secondCellStart is 1.5 cells, rounded. With cellSize 20 it is 30, so positions 0-29
            // give 1, 30-49 give 2 and 50-69 give 3, and each further 20 adds one.
            this.secondCellStart = (cellSize * 3 + 1) / 2;
        }

        @Override
        public final int spacingAt(int position) { if (position < this.secondCellStart) {
                return 1;
            }
            return 2 + (position - this.secondCellStart) / this.cellSize;
        }
    }

    private final Spacer leftSpacing;
    private final Spacer topSpacing;

    public CellSpacing(List<Cell2> cells, Point dpi)
    {
        this.leftSpacing = computeSpacing(cells, Side.LEFT, new Dpi(dpi.x));
        this.topSpacing = computeSpacing(cells, Side.TOP, new Dpi(dpi.y));
    }

    /**
     * spacingAt uses the left-side spacer, while topPosition uses the top-side one.
     */
    public final int spacingAt(int position) {
        return this.leftSpacing.spacingAt(position);
    }

    public final int topPosition(int position) {
        return this.topSpacing.spacingAt(position);
    }

    private Spacer computeSpacing(List<Cell2> cells, Side side, Dpi dpi)
    {
        IntRange rangeCellDist = new IntRange();
        // This is both the sliding-window width and the spread of gaps below which all gaps are
        // treated as equal.
        int specRunningSum = dpi.toPixels(1.5D);
        for (Cell2 curCell : cells) {
            int dist = cellDistance(curCell, side);
            if (dist != 0) {
                rangeCellDist.include(dist);
            }
        }
        LOGGER.debug("Range for cell dists is : {}.", rangeCellDist);

        // Null cells and zero gaps are skipped, so if no gap can be used the range stays empty and
        // uniform spacing is returned.
        if ((rangeCellDist.isEmpty()) || (rangeCellDist.length() <= specRunningSum)) {
            return new UniformSpacing();
        }

        // The histogram covers at most 45 units above the smallest gap. Longer gaps are counted as
        // giant and are left out of the threshold below.
        int histLen = Math.min(rangeCellDist.length(), dpi.toPixels(45.0D));
        int[] histogram = new int[histLen];
        int numGiantGaps = 0;
        for (Cell2 curCell : cells) {
            int dist = Math.abs(cellDistance(curCell, side));
            if (dist != 0) {
                int histIndex = dist - rangeCellDist.getMin();
                if (histIndex >= histLen) {
                    ++numGiantGaps;
                }
                else {
                    histogram[histIndex] += 1;
                }
            }
        }
        LOGGER.debug("Freq dist is : {}.", histogram);

        // The threshold is 10% of the remaining cells, rounded; for example, 53 cells with 3 giant
        // gaps give 5.
        int minMax = Math.round(0.1F * (cells.size() - numGiantGaps));
        int runningMaxAt = runningMaxAt(histogram, specRunningSum, minMax);
        // Takes the centre of the best window: a minimum gap of 18, a window start of 4 and a
        // window of 6 give 18+4+3 = 25.
        int oneCellDist = rangeCellDist.getMin() + runningMaxAt + (specRunningSum + 1) / 2;
        LOGGER.debug("One cell dist is {}.", Integer.valueOf(oneCellDist));
        return new LinearSpacing(oneCellDist);
    }

    private static int cellDistance(Cell2 cell, Side side)
    {
        if (cell == null) {
            return 0;
        }
        return cell.getGap(side);
    }

    // Start index of the window of the given size with the largest sum; once that sum reaches
    // minSum the search stops as soon as the window has moved past the best one.
    private static final int runningMaxAt(int[] values, int windowSize, int minSum)
    {
        if (windowSize <= 0) {
            throw new IllegalArgumentException(String.format("Running sum range (%d) must be positive.", new Object[] { Integer.valueOf(windowSize) }));
        }
        // With no room for the window to slide, the first window, at index 0, is returned.
        if (values.length <= windowSize) {
            return 0;
        }

        int initialSum = 0;
        for (int i = 0; i < windowSize; ++i) {
            initialSum += values[i];
        }
        int maxSum = initialSum;
        // maxSumAt holds the exclusive end of the best window; the start is worked out on return.
        int maxSumAt = windowSize;
        boolean minFound = maxSum >= minSum;
        int runningSum = initialSum;
        for (int i = windowSize; i < values.length; ++i)
        {
            // Example: values [0,2,5,1,0,0], window 2, minSum 3. The first sum is 2. At i=2 the
            // sum is 7, ending at 3, which meets minSum. At i=3 it drops to 6. At i=4, 4 >= 3+2-1
            // ends the loop, and the start returned is 1.
            if ((minFound) && (i >= maxSumAt + windowSize - 1))
            {
                break;
            }
            runningSum += values[i] - values[(i - windowSize)];
            // Using >= lets a later window with an equal sum replace the earlier one.
            if (runningSum >= maxSum) {
                maxSum = runningSum;
                maxSumAt = i + 1;
                minFound = maxSum >= minSum;
            }
        }
        return maxSumAt - windowSize;
    }
}

/*
 * Finds straight runs of points in one region: column by column for vertical lines and, working on
 * source.transposed(), row by row for horizontal lines. scan reads the orientations from a
 * LineSpec and calls scanRuns for each one. scanRuns walks the sorted points and grows a run while
 * points stay in the same column within the allowed gap. Each finished run goes to addRun, which
 * keeps only runs longer than the minimum length. All lines land in one list, vertical ones first.
 */
package com.altevik.testgrader.omr.lines;

import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.Coordinate;
import com.altevik.testgrader.omr.region.PointRegion;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A scanner that tracks all the line segments in one region horizontally and
 * vertically.
 *
 */
public final class AxisLineScanner {

    private final PointRegion source;

    public AxisLineScanner(PointRegion source) {
        this.source = source;
    }

    public final List<AxisLine> scan(LineSpec lineSpec) {
        EnumSet<AxisLine.Orientation> orientations = lineSpec.getOrientations();
        int minLen = lineSpec.getOffset();
        int maxGap = lineSpec.getGap();
        final LinkedList<AxisLine> lines = Lists.newLinkedList();
        if (orientations.contains(AxisLine.Orientation.Vert)) {
            scanRuns(AxisLine.Orientation.Vert, minLen, maxGap, lines);
        }
        if (orientations.contains(AxisLine.Orientation.Horz)) {
            scanRuns(AxisLine.Orientation.Horz, minLen, maxGap, lines);
        }
        return lines;
    }

    private void scanRuns(AxisLine.Orientation dir, int minLen, int maxGap,
            List<AxisLine> lines) {
        final PointRegion points = dir == AxisLine.Orientation.Vert ? source : source.transposed();
        points.sort();
        // Points in the same column join a run when they are at most maxGap + 1 apart; with maxGap
        // 2, Y values 5 and 8 join (difference 3), while 5 and 9 start a new run.
        int detailLevel = maxGap + 1;
        int lastC = -1;
        int runStart = -1;
        int lastContiguous = -1;
        // Runs are found only among consecutive points, so this relies on points.sort() putting
        // points of equal X next to each other in ascending Y.
        for (Coordinate pt : points) {
            final int c = pt.getX();
            final int p = pt.getY();
            final boolean contiguous = (c == lastC) && (p - lastContiguous <= detailLevel);
            if (contiguous) {
                lastContiguous = p;
            } else {
                addRun(minLen, dir, lastC, runStart, lastContiguous, lines);
                lastC = c;
                runStart = p;
                lastContiguous = p;
            }
        }
        addRun(minLen, dir, lastC, runStart, lastContiguous, lines);
    }

    private static void addRun(int minLen, AxisLine.Orientation dir,
            int constantDim, int runStart, int lastContiguous,
            List<AxisLine> lines) {
        // The length counts both end points, so a run from 5 to 12 is 8 long; it is kept only if
        // it strictly exceeds minLen.
        int len = lastContiguous - runStart + 1;
        if (len > minLen) {
            final AxisLine line;
            if (dir == AxisLine.Orientation.Vert) {
                line = new AxisLine(constantDim, runStart, len, AxisLine.Orientation.Vert);
            } else {
                // For horizontal scans the points were transposed, so constantDim is the real Y
                // and runStart the real X.
                line = new AxisLine(runStart, constantDim, len, AxisLine.Orientation.Horz);
            }
            lines.add(line);
        }
    }
}

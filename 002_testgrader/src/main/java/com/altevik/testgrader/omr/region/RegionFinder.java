/*
 * Scans the image row by row, and each unvisited dark pixel seeds a stack-based flood fill over
 * its eight neighbours. The fill gathers all connected dark pixels into the builder. Each gathered
 * set becomes a PointRegion, which is kept only if every filter accepts it. Set the threshold and
 * filters before calling findRegions.
 */
package com.altevik.testgrader.omr.region;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.ImageSource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This class runs a flood fill algorithm that finds regions in an OMR form.
 */
public final class RegionFinder {
    //###################################################################
    //# Data
    //###################################################################
    private static final int[][] NEIGHBOURS = {
            // 0: East Neighbour
            {1, 0},
            // 1: South-East Neighbour
            {1, 1},
            // 2: South Neighbour
            {0, 1},
            // 3: South-West Neighbour
            {-1, 1},
            // 4: North-East Neighbour
            {1, -1},
            // 5: West Neighbour
            {-1, 0},
            // 6: North Neighbour
            {0, -1},
            // 7: North-West Neighbour
            {-1, -1}
    };

    //###################################################################
    //# Data
    //###################################################################
    private final ImageSource source;
    /**
     * Results accumulate here and are never cleared, so a second findRegions call appends to the
     * earlier results.
     */
    private final List<PointRegion> regions = Lists.newArrayList();

    // Used to work on current region.
    private PointListBuilder current = new PointListBuilder();

    private final int width;
    private final int height;

    // What pixels have been scanned so far?
    private boolean[][] visited;

    // Gray values below this threshold count as part of a region.
    private double threshold;

    // Remove undesired regions via these filters.
    private List<Predicate<PointRegion>> filters;

    //###################################################################
    //# Constructors
    //###################################################################
    public RegionFinder(ImageSource source) {
        // Gray runs from 0 (black) to 1 (white), and the test is strict: 0.85 counts as dark, 0.9
        // counts as light.
        this.threshold = 0.9d;
        this.filters = new ArrayList<Predicate<PointRegion>>();
        this.source = source;
        this.width = source.getWidth();
        this.height = source.getHeight();
    }

    //###################################################################
    //# Properties
    //###################################################################
    public final RegionFinder setThreshold(double threshold) {
        this.threshold = threshold;
        return this;
    }

    /**
     * Filters are applied in the order they were added.
     */
    public final RegionFinder addFilter(Predicate<PointRegion> filter) {
        filters.add(filter);
        return this;
    }

    //###################################################################
    //# Finding Regions
    //###################################################################

    /**
     * This method will return a List of PointRegions. To do so, it performs a flood-fill on the source image and
     * returns those regions that meet all the filter criteria that have been specified.
     *
     * @return Found PointRegions
     */
    public final List<PointRegion> findRegions() {
        // Indexed [x][y] and rebuilt on each call; every pixel is marked once, so a full scan
        // touches each pixel once.
        visited = new boolean[width][height];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // If we were here before, do nothing.
                if (visited[col][row]) {
                    continue;
                }
                // Pixels are marked before the lightness test, so a light pixel is never tested
                // again by a later fill.
                markVisited(col, row);

                if (isLight(col, row)) {
                    continue;
                }
                current.add(col, row);

                LinkedList<Step> stack = new LinkedList<Step>();
                Step step = new Step(col, row, 0);
                stack.push(step);

                // Test all eight neighbors.
                while (!stack.isEmpty()) {
                    step = stack.pop();

                    // A popped step checks all eight directions in one pass and pushes only newly
                    // found dark pixels. Because pixels are marked when pushed, each pixel enters
                    // the stack at most once.
                    for (; step.direction < 8; step.direction++) {
                        int[] nd = NEIGHBOURS[step.direction];
                        int nx = step.x + nd[0];
                        int ny = step.y + nd[1];

                        // Skips neighbours outside the image and those already handled by this or
                        // an earlier fill.
                        if (nx < 0 || nx >= width || ny < 0 || ny >= height || visited[nx][ny]) {
                            continue;
                        }

                        markVisited(nx, ny);

                        if (isLight(nx, ny)) {
                            continue;
                        }

                        current.add(nx, ny);
                        stack.push(new Step(nx, ny, 0));
                    }
                }

                // The builder's list becomes the region's list without a copy.
                PointRegion region = new PointRegion(current);
                if (passesFilters(region)) {
                    // A kept region owns the old list, so the builder needs a new one.
                    current.reset();
                    regions.add(region);
                } else {
                    // A rejected region is discarded, so its list is emptied and reused.
                    current.clear();
                }
            }
        }
        return regions;
    }

    public final boolean isDark(int x, int y) {
        double gray = source.getGray(x, y);

        if (gray < this.threshold) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always uses the fixed 0.9 threshold, not the one set on an instance.
     */
    public static boolean isDarkAt(ImageSource source, int x, int y) {
        double gray = source.getGray(x, y);

        if (gray < 0.9) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLight(int x, int y) {
        if (!isDark(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * An empty filter list accepts every region; otherwise the first rejecting filter ends the
     * check.
     */
    private boolean passesFilters(PointRegion region) {
        if (this.filters.isEmpty()) {
            return true;
        } else {
            for (Predicate<PointRegion> filter : this.filters) {
                if (!filter.apply(region)) {
                    return false;
                }
            }
            return true;
        }
    }

    private void markVisited(int x, int y) {
        visited[x][y] = true;
    }

    //###################################################################
    //# Nested Classes
    //###################################################################
    static final class Step {
        int x;
        int y;
        int direction;

        /**
         * iDir is ignored, so every step starts at direction 0.
         */
        public Step(int x, int y, int iDir) {
            this.x = x;
            this.y = y;
            this.direction = 0;
        }

        @Override
        public final String toString() {
            return "[x=" + this.x + ", y=" + this.y + ", iDir=(" + NEIGHBOURS[this.direction][0] + "," + NEIGHBOURS[this.direction][1] + ")]";
        }
    }
}

/*
 * Collects points into a mutable list that PointRegion(PointListBuilder) takes over without
 * copying.
 */
package com.altevik.testgrader.omr.region;

import com.google.common.collect.Lists;

import java.awt.Point;
import java.util.List;

public final class PointListBuilder {
    private List<Point> points = null;

    public PointListBuilder() {
        this.points = Lists.newArrayList();
    }

    public final List<Point> getPoints() {
        return this.points;
    }

    /**
     * Swaps in a new list, so a list already handed to a PointRegion keeps its points.
     */
    public final void reset() {
        this.points = Lists.newArrayList();
    }

    //###################################################################
    // Methods for adding data
    //###################################################################
    public final void add(int x, int y) {
        this.points.add(new Point(x, y));
    }

    public final void add(Point pt) {
        this.points.add(pt);
    }

    /**
     * Empties the current list in place, so any region still holding that list sees it empty too.
     */
    public final void clear() {
        this.points.clear();
    }
}

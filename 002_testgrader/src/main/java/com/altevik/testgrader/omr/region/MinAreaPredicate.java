package com.altevik.testgrader.omr.region;

import com.google.common.base.Predicate;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Predicate for PointRegions that checks whether their bounding box covers at least a given area.
 */
public final class MinAreaPredicate implements Predicate<PointRegion> {
    //###################################################################
    //# Data
    //###################################################################
    private final int minArea;

    public MinAreaPredicate(Point dpi, double minAreaCm2) {
        // Convert cm^2 -> pixels
        this.minArea = (int) Math.round(dpi.x / 2.54d * (dpi.y / 2.54d) * minAreaCm2);
    }

    @Override
    public final boolean apply(PointRegion pointRegion) {
        return meetsMinArea(pointRegion);
    }

    public final boolean meetsMinArea(PointRegion region) {
        Rectangle bounds = region.getBounds();
        // This is the area of the bounding box, not the point count, so a hollow outline counts as
        // fully filled.
        return bounds.width * bounds.height >= this.minArea;
    }
}

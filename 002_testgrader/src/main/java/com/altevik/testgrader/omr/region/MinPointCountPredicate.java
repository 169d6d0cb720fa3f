package com.altevik.testgrader.omr.region;

import com.google.common.base.Predicate;

/**
 * A Predicate for PointRegions that checks whether they have at least a certain number of points.
 */
public final class MinPointCountPredicate implements Predicate<PointRegion> {
    //###################################################################
    //# Data
    //###################################################################
    private final int minCount;

    public MinPointCountPredicate(int minCount) {
        this.minCount = minCount;
    }

    //###################################################################
    //# Methods for Predicate
    //###################################################################
    @Override
    public final boolean apply(PointRegion region) {
        // This counts actual points, unlike the area test. A minCount of zero or less accepts
        // every region, even an empty one.
        return region.size() >= this.minCount;
    }
}

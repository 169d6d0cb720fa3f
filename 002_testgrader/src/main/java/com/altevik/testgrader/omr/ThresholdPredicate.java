/*
 * Accepts values strictly above a fixed threshold; with a threshold of 0.5, the value 0.5 itself
 * fails.
 */
package com.altevik.testgrader.omr;

public final class ThresholdPredicate implements Predicate2
{
    private double threshold;

    public ThresholdPredicate(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public final boolean test(double value)
    {
        return value > threshold;
    }
}

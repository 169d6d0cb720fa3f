/*
 * Tests a single double value and answers yes or no.
 */
package com.altevik.testgrader.omr;

public interface Predicate2
{
    public boolean test(double value);
}

package com.altevik.testgrader.omr;

/**
 * Represents an int 2-D point.
 */
public interface Coordinate
{
    /**
     * PointRegion iterates over these; see GridLines.isMostlyOn.
     */
    public int getX();
    public int getY();
}

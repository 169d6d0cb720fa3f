/*
 * Converts physical sizes, given in millimetres or in 1/72000 inch, into pixel counts at a fixed
 * resolution, rounded to the nearest integer.
 */
package com.altevik.testgrader.omr;

public final class Dpi
{
    private double pixelsPerMm;

    public Dpi(double dpi) {
        // At 300 dpi this gives about 11.81 pixels per mm.
        this.pixelsPerMm = dpi / 25.4;
    }

    public final int toPixels(double sizeMm) {
        double sizePixels = sizeMm * pixelsPerMm;
        return (int) Math.round(sizePixels);
    }

    // size given in 1/72000 inch
    public final int toPixels(int sizeMilliPt) {
        // An int argument selects this overload rather than the millimetre one. 72000 units make
        // one inch, so at 300 dpi they give 300 pixels.
        double sizeMm = sizeMilliPt / 72000.0 * 25.4;
        double sizePixels = sizeMm * pixelsPerMm;
        return (int) Math.round(sizePixels);
    }
}

package com.altevik.testgrader.omr;

/**
 * How much of a circle is filled and how dark its filled points are, as measured by
 * {@link com.altevik.testgrader.omr.circle.Circle#measure(ImageSource)}.
 */
public final class Measurement
{
    private final double pctFilled;
    private final double intensity;

    public Measurement(double pctFilled, double intensity) {
        this.pctFilled = pctFilled;
        this.intensity = intensity;
    }

    public final double getPctFilled() {
        return pctFilled;
    }

    public final double getIntensity() {
        return intensity;
    }

    @Override
    public final String toString() {
        return "Measurement [pctFilled=" + pctFilled + ", intensity=" + intensity + "]";
    }
}

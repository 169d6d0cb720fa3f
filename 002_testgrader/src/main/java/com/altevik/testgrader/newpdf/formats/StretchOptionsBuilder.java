/*
 * Mutable builder that collects the eight StretchOption values, each starting at zero. Setters
 * chain, and build() copies the current values into a new immutable option, so one builder can
 * produce several options.
 */
package com.altevik.testgrader.newpdf.formats;

public class StretchOptionsBuilder implements ObjectBuilder<StretchOption> {

    private double horzGrow = 0.0;
    private double horzGrowCap = 0.0;
    private double horzShrink = 0.0;
    private double horzShrinkCap = 0.0;
    private double vertGrow = 0.0;
    private double vertGrowCap = 0.0;
    private double vertShrink = 0.0;
    private double vertShrinkCap = 0d;

    public StretchOptionsBuilder() {}

    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public StretchOptionsBuilder horzGrow(double horzGrow) {
        this.horzGrow = horzGrow;
        return this;
    }

    @ParseAs(mode = NumberParseMode.PERCENT)
    public StretchOptionsBuilder horzGrowCap(double horzGrowCap) {
        this.horzGrowCap = horzGrowCap;
        return this;
    }

    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public StretchOptionsBuilder horzShrink(double horzShrink) {
        this.horzShrink = horzShrink;
        return this;
    }

    @ParseAs(mode = NumberParseMode.PERCENT)
    public StretchOptionsBuilder horzShrinkCap(double horzShrinkCap) {
        this.horzShrinkCap = horzShrinkCap;
        return this;
    }

    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public StretchOptionsBuilder vertGrow(double vertGrow) {
        this.vertGrow = vertGrow;
        return this;
    }

    @ParseAs(mode = NumberParseMode.PERCENT)
    public StretchOptionsBuilder vertGrowCap(double vertGrowCap) {
        this.vertGrowCap = vertGrowCap;
        return this;
    }

    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public StretchOptionsBuilder vertShrink(double vertShrink) {
        this.vertShrink = vertShrink;
        return this;
    }

    @ParseAs(mode = NumberParseMode.PERCENT)
    public StretchOptionsBuilder vertShrinkCap(double vertShrinkCap) {
        this.vertShrinkCap = vertShrinkCap;
        return this;
    }

    @Override
    public StretchOption build() {
        // Fields are read when build() is called, so later setter calls leave options already
        // built unchanged.
        return new StretchOption(horzGrow, horzGrowCap, horzShrink, horzShrinkCap, vertGrow, vertGrowCap, vertShrink, vertShrinkCap);
    }

    @Override
    public ObjectBuilder<StretchOption> newBuilder() {
        // Starts from all-zero values and does not copy this builder.
        return new StretchOptionsBuilder();
    }

}

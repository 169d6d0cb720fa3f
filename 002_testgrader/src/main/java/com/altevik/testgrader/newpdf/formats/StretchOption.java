/*
 * Immutable set of eight stretch factors: a grow amount, a grow cap, a shrink amount and a shrink
 * cap for each of the horizontal and vertical directions. Instances come from
 * StretchOptionsBuilder. toBuilder turns an instance back into a builder that holds the same eight
 * values, so a changed copy can be built. Equality and hashing compare the exact bit patterns of
 * all eight doubles.
 */
package com.altevik.testgrader.newpdf.formats;

public final class StretchOption {

    private final double horzGrow;
    private final double horzGrowCap;
    private final double horzShrink;
    private final double horzShrinkCap;
    private final double vertGrow;
    private final double vertGrowCap;
    private final double vertShrink;
    private final double vertShrinkCap;

    public StretchOption(double horzGrow, double horzGrowCap, double horzShrink, double horzShrinkCap, double vertGrow, double vertGrowCap, double vertShrink, double vertShrinkCap) {
        this.horzGrow = horzGrow;
        this.horzGrowCap = horzGrowCap;
        this.horzShrink = horzShrink;
        this.horzShrinkCap = horzShrinkCap;
        this.vertGrow = vertGrow;
        this.vertGrowCap = vertGrowCap;
        this.vertShrink = vertShrink;
        this.vertShrinkCap = vertShrinkCap;
    }

    /**
     * Only the horizontal grow pair has accessors; the other six values can be read through
     * toBuilder or toString.
     */
    public final double getHorzGrow() {
        return horzGrow;
    }

    public final double getHorzGrowCap() {
        return horzGrowCap;
    }

    /**
     * Carries over all eight values, so toBuilder().build() equals this option.
     */
    public final StretchOptionsBuilder toBuilder() {
        return new StretchOptionsBuilder()
                .horzGrow(horzGrow)
                .horzGrowCap(horzGrowCap)
                .horzShrink(horzShrink)
                .horzShrinkCap(horzShrinkCap)
                .vertGrow(vertGrow)
                .vertGrowCap(vertGrowCap)
                .vertShrink(vertShrink)
                .vertShrinkCap(vertShrinkCap);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain over all eight fields, folding each double's 64 bits into
        // 32 by XOR of its halves; for 1.0 the bits 0x3FF0000000000000 fold to 0x3FF00000. With
        // the builder's all-zero defaults each term adds 0, so the result is 31^8, which wraps in
        // int arithmetic to -1807454463.
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(horzGrow);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(horzGrowCap);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(horzShrink);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(horzShrinkCap);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(vertGrow);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(vertGrowCap);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(vertShrink);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(vertShrinkCap);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so instanceof admits only StretchOption itself.
        if (!(obj instanceof StretchOption))
            return false;
        final StretchOption other = (StretchOption) obj;
        // Comparing bits instead of using == makes NaN equal to NaN and tells 0.0 apart from -0.0,
        // which keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(horzGrow) != Double.doubleToLongBits(other.horzGrow))
            return false;
        if (Double.doubleToLongBits(horzGrowCap) != Double.doubleToLongBits(other.horzGrowCap))
            return false;
        if (Double.doubleToLongBits(horzShrink) != Double.doubleToLongBits(other.horzShrink))
            return false;
        if (Double.doubleToLongBits(horzShrinkCap) != Double.doubleToLongBits(other.horzShrinkCap))
            return false;
        if (Double.doubleToLongBits(vertGrow) != Double.doubleToLongBits(other.vertGrow))
            return false;
        if (Double.doubleToLongBits(vertGrowCap) != Double.doubleToLongBits(other.vertGrowCap))
            return false;
        if (Double.doubleToLongBits(vertShrink) != Double.doubleToLongBits(other.vertShrink))
            return false;
        if (Double.doubleToLongBits(vertShrinkCap) != Double.doubleToLongBits(other.vertShrinkCap))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        // Lists all eight values, including those that have no getter.
        return "StretchOption [horzGrow=" + horzGrow + ", horzGrowCap=" + horzGrowCap + ", horzShrink=" + horzShrink + ", horzShrinkCap=" + horzShrinkCap + ", vertGrow=" + vertGrow + ", vertGrowCap=" + vertGrowCap
                + ", vertShrink=" + vertShrink + ", vertShrinkCap=" + vertShrinkCap + "]";
    }

}

/*
 * Stores the three ID-box measurements as immutable values. Its copy constructor lets other code
 * turn any IdBoxesOptions into a fixed snapshot that compares by value.
 */
package com.altevik.testgrader.layout;

public final class ImmutableIdBoxesOptions implements IdBoxesOptions {
    private final double boxWidth;
    private final double rightMargin;
    private final double doubleLineWidth;

    public ImmutableIdBoxesOptions(double boxWidth, double rightMargin, double doubleLineWidth) {
        this.boxWidth = boxWidth;
        this.rightMargin = rightMargin;
        this.doubleLineWidth = doubleLineWidth;
    }

    /**
     * Reads each getter once, so later changes in the source do not reach this copy.
     */
    public ImmutableIdBoxesOptions(IdBoxesOptions source) {
        this.boxWidth = source.getBoxWidth();
        this.rightMargin = source.getRightMargin();
        this.doubleLineWidth = source.getDoubleLineWidth();
    }

    @Override
    public final double getBoxWidth() {
        return boxWidth;
    }

    @Override
    public final double getRightMargin() {
        return rightMargin;
    }

    @Override
    public final double getDoubleLineWidth() {
        return doubleLineWidth;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(boxWidth);
        // Folds each double's 64-bit pattern into 32 bits, matching the bitwise comparison in
        // equals.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(doubleLineWidth);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rightMargin);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Only ImmutableIdBoxesOptions instances can be equal, so another IdBoxesOptions with the
        // same values is not equal to this one.
        if (!(obj instanceof ImmutableIdBoxesOptions))
            return false;
        ImmutableIdBoxesOptions other = (ImmutableIdBoxesOptions) obj;
        // Comparing bit patterns makes NaN equal to NaN and treats 0.0 and -0.0 as different,
        // consistent with hashCode.
        if (Double.doubleToLongBits(boxWidth) != Double.doubleToLongBits(other.boxWidth))
            return false;
        if (Double.doubleToLongBits(doubleLineWidth) != Double.doubleToLongBits(other.doubleLineWidth))
            return false;
        if (Double.doubleToLongBits(rightMargin) != Double.doubleToLongBits(other.rightMargin))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return "IdBoxesOptions [boxWidth=" + boxWidth + ", rightMargin=" + rightMargin + ", doubleLineWidth="
                + doubleLineWidth + "]";
    }
}

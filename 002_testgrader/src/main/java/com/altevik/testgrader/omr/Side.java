package com.altevik.testgrader.omr;

/**
 * An enum for the four sides of a rectangle.
 */
public enum Side {
    /** The left side, facing its {@link #RIGHT} counterpart. */
    LEFT(true),

    /** The top side, facing its {@link #BOTTOM} counterpart. */
    TOP(false),

    /** The right side, facing its {@link #LEFT} counterpart. */
    RIGHT(LEFT),

    /** The bottom side, facing its {@link #TOP} counterpart. */
    BOTTOM(TOP);

    private final boolean horizontal;
    private Side oppositeSide;

    /**
     * Used by LEFT and TOP; their opposites are filled in later by the RIGHT and BOTTOM
     * constructors.
     */
    Side(final boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Links both sides both ways, so LEFT and TOP must stay declared before RIGHT and BOTTOM.
     */
    Side(final Side oppositeSide) {
        this.horizontal = oppositeSide.horizontal;
        this.oppositeSide = oppositeSide;
        this.oppositeSide.oppositeSide = this;
    }

    /**
     * Returns true for {@link #TOP} and {@link #BOTTOM}.
     */
    public final boolean isVertical() {
        // LEFT and RIGHT carry horizontal = true, so only TOP and BOTTOM are vertical.
        return !this.horizontal;
    }

    /** Returns the side that is opposite this one. */
    public final Side opposite() {
        return this.oppositeSide;
    }
}

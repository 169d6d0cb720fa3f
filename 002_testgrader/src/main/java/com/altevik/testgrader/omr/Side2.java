/*
 * Names the four sides of a rectangle, with ALL_SIDES holding all four in declaration order.
 */
package com.altevik.testgrader.omr;

import java.util.EnumSet;

public enum Side2
{
    TOP, BOTTOM, LEFT, RIGHT;
    public static final EnumSet<Side2> VERTICAL_SIDES;
    public static final EnumSet<Side2> ALL_SIDES;

    static {
        EnumSet.of(LEFT, RIGHT);
        VERTICAL_SIDES = EnumSet.of(TOP, BOTTOM);
        ALL_SIDES = EnumSet.allOf(Side2.class);
    }
}

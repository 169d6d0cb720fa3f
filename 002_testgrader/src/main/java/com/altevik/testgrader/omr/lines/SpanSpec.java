/*
 * A LineSpec for one orientation, built through its horizontal or vertical factory. It holds the
 * minimum run length as offset and a gap that starts at 2.
 */
package com.altevik.testgrader.omr.lines;

import com.altevik.testgrader.omr.lines.AxisLine.Orientation;

import java.util.EnumSet;

public final class SpanSpec implements LineSpec {

    private static EnumSet<Orientation> DEFAULT_ORIENTATIONS = AxisLine.ALL;
    
    private EnumSet<Orientation> orientations = DEFAULT_ORIENTATIONS;
    private int offset;
    private int gap;

    private SpanSpec(int offset) {
        this.offset = offset;
        gap = 2;
    }

    public static SpanSpec horizontal(int offset) {
        SpanSpec spec = new SpanSpec(offset);
        spec.orientations = AxisLine.HORZ_ONLY;
        return spec;
    }

    public static SpanSpec vertical(int offset) {
        SpanSpec spec = new SpanSpec(offset);
        spec.orientations = AxisLine.VERT_ONLY;
        return spec;
    }

    @Override
    public final EnumSet<Orientation> getOrientations() {
        return orientations;
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    /**
     * Changes this spec in place and returns it, so a factory call and withGap can be chained.
     */
    public final SpanSpec withGap(int gap) {
        this.gap = gap;
        return this;
    }

    @Override
    public final int getGap() {
        return gap;
    }
}

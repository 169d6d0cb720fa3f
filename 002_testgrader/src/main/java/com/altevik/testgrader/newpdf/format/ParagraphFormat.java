/*
 * Pairs a growing list of styled runs with a format that may be null until set. measure hands both
 * to LineLayout in a box at the origin and returns the height of the result. equals and hashCode
 * use the format and the runs in order, so their result changes when runs are added or the format
 * is replaced.
 */
package com.altevik.testgrader.newpdf.format;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The styled runs of one paragraph together with the paragraph's format.
 */
public final class ParagraphFormat {
    /**
     * getRuns returns this list itself, so runs a caller adds or removes through it change the
     * paragraph and its hash code.
     */
    private final List<StyledText2> runs = new ArrayList<>();
    /**
     * Null until setFormat is called. equals and hashCode accept null, and measure passes it to
     * the layout as it is.
     */
    private Format format;

    public final Format getFormat() {
        return format;
    }

    public final void setFormat(Format format) {
        this.format = format;
    }

    public final List<StyledText2> getRuns() {
        return runs;
    }

    public final void addRun(StyledText2 run) {
        runs.add(run);
    }

    public final boolean isEmpty() {
        return runs.isEmpty();
    }

    /**
     * Returns the height, in points, of the runs laid out in a box of the given size.
     */
    public final double measure(double width, double height) {
        // The box's height is the one given, and its width bounds the layout. The answer is the
        // height of the laid-out result, not the box's height.
        return LineLayout.layout(runs, format, new Rectangle2D.Double(0, 0, width, height)).getHeight();
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null format adds 0, so two paragraphs with no format and equal runs hash alike.
        result = prime * result + ((format == null) ? 0 : format.hashCode());
        result = prime * result + runs.hashCode();
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this amounts to an exact type check.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ParagraphFormat other = (ParagraphFormat) obj;
        if (format == null) {
            if (other.format != null) {
                return false;
            }
        } else if (!format.equals(other.format)) {
            return false;
        }
        // List equality compares the runs pair by pair in order, so the same runs in another order
        // are not equal.
        return runs.equals(other.runs);
    }

    @Override
    public final String toString() {
        return "ParagraphFormat [runs=" + runs + ", format=" + format + "]";
    }
}

/*
 * Records the text units of a measured line together with the line's width and horizontal offset,
 * compared by value.
 */
package com.altevik.testgrader.newpdf.format;

import java.util.ArrayList;
import java.util.List;

public final class LineMeasure {

    private final List<TextUnit> lines;
    private final double lineWidth;
    private final double horzOffset;

    public LineMeasure(List<TextUnit> lines, double lineWidth, double horzOffset) {
        // The list is copied, so later changes to the caller's list do not affect this measure;
        // getLines, however, hands out this internal copy.
        this.lines = new ArrayList<>(lines);
        this.lineWidth = lineWidth;
        this.horzOffset = horzOffset;
    }

    public final List<TextUnit> getLines() {
        return lines;
    }

    /**
     * Blank means no units, or exactly one unit whose text is empty; two empty units do not count
     * as blank.
     */
    public final boolean isBlank() {
        return lines.isEmpty() || (lines.size() == 1 && lines.get(0).text().isEmpty());
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(horzOffset);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + lines.hashCode();
        temp = Double.doubleToLongBits(lineWidth);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        LineMeasure other = (LineMeasure) obj;
        if (Double.doubleToLongBits(horzOffset) != Double.doubleToLongBits(other.horzOffset)) {
            return false;
        }
        if (!lines.equals(other.lines)) {
            return false;
        }
        if (Double.doubleToLongBits(lineWidth) != Double.doubleToLongBits(other.lineWidth)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "LineMeasure [line=" + lines + ", lineWidth=" + lineWidth + ", horzOffset=" + horzOffset + "]";
    }
}

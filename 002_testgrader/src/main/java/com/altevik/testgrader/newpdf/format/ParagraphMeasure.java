package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the measured lines of one paragraph. The horizontal offset is always 0.
 */
public final class ParagraphMeasure {

    //============================================================
    // Instance Variables
    //============================================================

    private final List<LineMeasure> lines;
    private final double horzOffset;

    /**
     * This one empty-line object is created once and then added again for every empty line, so all
     * such entries are the same instance.
     */
    private LineMeasure lastLine;

    private Format format;

    //============================================================
    // Constructor
    //============================================================

    public ParagraphMeasure(Format format) {
        super();
        this.lines = new ArrayList<>();
        this.horzOffset = 0;
        this.format = format;
    }

    //============================================================
    // Methods
    //============================================================

    /**
     * Adds a new {@link LineMeasure} object for the provided set of text segments.
     *
     * @param segments - the segments to include in the line
     * @param width - the width of the line, in points
     */
    public final void addLine(List<TextUnit> segments, double width) {
        // An empty segment list records a blank line rather than a zero-segment LineMeasure.
        if (segments.isEmpty()) {
            addEmptyLines(1);
        } else {
            final LineMeasure line = new LineMeasure(segments, width, horzOffset);
            lines.add(line);
        }
    }

    /** Adds the specified number of empty lines */
    public final void addEmptyLines(int numLines) {
        for (int i=0; i < numLines; i++) {
            if (lastLine == null) {
                // Measured with the paragraph format, so a blank line gets that font's height.
                TextMeasure measure = LineLayout.measureRun(new StyledText2("", format));
                lastLine = new LineMeasure(Arrays.asList(new TextUnit(measure, "", 0, 0)), 0, horzOffset);
            }
            lines.add(lastLine);
        }
    }

    /** Returns the list of lines for the measure */
    public final List<LineMeasure> getLines() {
        // Trim blank lines from the start and end of a paragraph
        if (lines.isEmpty()) {
            return lines;
        }
        int start = 0;
        if (lines.get(0).isBlank()) {
            start++;
        }
        int end = lines.size();
        if (end > 1 && lines.get(end - 1).isBlank()) {
            end--;
        }
        // The result is a view backed by the internal list, not a copy.
        return lines.subList(start, end);
    }

    /** Returns whether the paragraph is empty */
    public final boolean isEmpty() {
        // Checks the untrimmed list, so a paragraph holding only a blank line is not empty even
        // though getLines() returns nothing.
        return lines.isEmpty();
    }

    /** Returns the height of the paragraph, in points */
    public final double getHeight() {
        double height = 0;
        // Sums only the trimmed lines, so leading and trailing blank lines add no height.
        for (LineMeasure line : getLines()) {
            height += ExamUtils.widestMeasure(line).ascent();
        }
        return height;
    }

    //============================================================
    // Object Overrides
    //============================================================

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // The same folding that Double.hashCode uses. equals and hashCode ignore format and
        // lastLine.
        temp = Double.doubleToLongBits(horzOffset);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + lines.hashCode();
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ParagraphMeasure other = (ParagraphMeasure) obj;
        if (Double.doubleToLongBits(horzOffset) != Double.doubleToLongBits(other.horzOffset))
            return false;
        if (!lines.equals(other.lines))
            return false;
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return "ParagraphMeasure [lines=" + lines + ", horzOffset=" + horzOffset + "]";
    }

}

/*
 * Holds the gap between two thick lines, from the end of start to the beginning of end.
 * BoxEntryBuilder takes this gap as one box's vertical extent and ranks boxes by its span.
 */
package com.altevik.testgrader.omr.boxentry;

import com.altevik.testgrader.omr.lines.ThickAxisLine;

public final class LineDistance
{
    private final ThickAxisLine start;
    private final ThickAxisLine end;

    public LineDistance(ThickAxisLine start, ThickAxisLine end)
    {
        this.start = start;
        this.end = end;
    }

    public final int startY() {
        return this.start.getEnd();
    }
    public final int endY() {
        return this.end.getStart();
    }

    public final int span() {
        return endY() - startY();
    }

    @Override
    public final String toString() {
        // The text reads "LineDistance [span [startY,endY)]", with endY shown as exclusive.
        StringBuilder builder = new StringBuilder("LineDistance [" + span() + " [");
        return builder.append(startY()).append(",").append(endY()).append(")]").toString();
    }
}

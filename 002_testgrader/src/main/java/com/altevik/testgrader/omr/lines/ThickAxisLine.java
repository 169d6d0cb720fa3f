/*
 * Groups parallel AxisLines into one thick line, with a bounding rectangle computed once from
 * them. The list passed in is copied and callers get a read-only view of it. Thickness, start and
 * end are read from the rectangle along the cross axis. merge joins two groups and fills the cross
 * positions between neighbouring lines with lines covering their gap or overlap.
 */
package com.altevik.testgrader.omr.lines;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.altevik.testgrader.omr.lines.AxisLine.Orientation;
import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ThickAxisLine {

    private final List<AxisLine> lines;
    private final List<AxisLine> unmodifiableLines;
    
    private final Rectangle bounds;

    public ThickAxisLine(List<AxisLine> lines) {
        this.lines = Lists.newArrayList(lines);
        this.unmodifiableLines = Collections.unmodifiableList(this.lines);
        this.bounds = computeBounds();
    }
    
    public final List<AxisLine> getLines() {
        return unmodifiableLines;
    }
    
    public final int getLineCount() {
        return lines.size();
    }
    
    /**
     * Cross-axis extent of the rectangle, which is the difference of the outermost cross
     * positions: vertical lines at x 5, 6 and 7 give a width of 7 - 5 = 2.
     */
    public final int getThickness() {
        if (isVertical()) {
            return bounds.width;
        } else {
            return bounds.height;
        }
    }
    
    /**
     * Start and end are on the cross axis, X for vertical and Y for horizontal groups, and the end
     * equals the largest cross position.
     */
    public final int getStart() {
        if (isVertical()) {
            return bounds.x;
        } else {
            return bounds.y;
        }
    }
    
    public final int getEnd() {
        if (isVertical()) {
            return bounds.x + bounds.width;
        } else {
            return bounds.y + bounds.height;
        }
    }
    
    /**
     * Taken from the first line, so the group must be non-empty; an empty one fails here with an
     * index error.
     */
    public final Orientation getOrientation() {
        return lines.get(0).getOrientation();
    }
    
    public final boolean isVertical() {
        return this.getOrientation() == Orientation.Vert;
    }
    
    public final Rectangle getBounds() {
        return bounds;
    }
    
    private Rectangle computeBounds() {
        if (lines.isEmpty()) {
            return PointRegion.EMPTY_BOUNDS;
        }
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Along the line's axis getEndX and getEndY add the length, giving an exclusive end, so
        // width or height counts that extent exactly. Across the axis they return the position
        // itself.
        for (AxisLine line : lines) {
            minX = Math.min(minX, line.getX());
            maxX = Math.max(maxX, line.getEndX());
            minY = Math.min(minY, line.getY());
            maxY = Math.max(maxY, line.getEndY());
        }
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }
    
    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("ThickAxisLine [nlines=").append(lines.size()).append("\n");
        for (AxisLine line : lines) {
            b.append("    ").append(line).append("\n");
        }
        b.append("]");
        return b.toString();
    }

    /**
     * Merges the two ThickAxisLines such that the result is a new line 
     * containing both lines, with any between lines filled in (to the extent
     * of their bounds). Note: Both lines must be oriented in same direction.
     */
    public final ThickAxisLine merge(ThickAxisLine that) {
        assert (this.getOrientation() == that.getOrientation());
        List<AxisLine> mergedLines = Lists.newArrayList(this.lines);
        mergedLines.addAll(that.lines);
        // When both inputs are empty this returns an empty group, which also keeps iter.next()
        // below from failing.
        if (mergedLines.isEmpty()) {
            return new ThickAxisLine(Collections.<AxisLine>emptyList());
        }
        Collections.sort(mergedLines, new AxisLineUtils.AxisLineOrder());
        List<AxisLine> fill = Lists.newLinkedList();
        Iterator<AxisLine> iter = mergedLines.iterator();
        AxisLine lastL = iter.next();
        while (iter.hasNext()) {
            AxisLine l = iter.next();
            // The list is sorted, so diff is the gap between consecutive lines; lines at the same
            // or adjacent cross positions need no fill.
            int diff = Math.abs(lastL.getCrossPosition() - l.getCrossPosition());
            switch (diff) {
                case 0:
                case 1:
                    break;
                default:
                    Range<Integer> lastRange = Range.closedOpen(lastL.getStart(), lastL.getEnd());
                    Range<Integer> lRange = Range.closedOpen(l.getStart(), l.getEnd());
                    Range<Integer> fillRange;
                    // Disjoint spans are filled over the space between them: [0,10) and [20,30)
                    // give the span [0,30), trimmed to [10,30) and then to [10,20).
                    if (!lastRange.isConnected(lRange)) {
                        fillRange = lastRange.span(lRange);
                        fillRange = gapRange(fillRange, lastRange);
                        fillRange = gapRange(fillRange, lRange);
                    } else {
                        // Overlapping spans are filled only over their overlap. Spans that just
                        // touch, such as [0,10) and [10,20), have the empty overlap [10,10), which
                        // is widened to [10,11) so each fill line has length 1.
                        fillRange = lastRange.intersection(lRange);
                        if (fillRange.isEmpty()) {
                            fillRange = Range.closedOpen(fillRange.lowerEndpoint(), fillRange.upperEndpoint() + 1);
                        }
                    }
                    final int start = lastL.getCrossPosition();
                    final int end = l.getCrossPosition();
                    final int inc = start > end ? -1 : 1;
                    final Orientation o = lastL.getOrientation();
                    // Fills every cross position strictly between the two lines: cross positions 3
                    // and 6 get fill lines at 4 and 5.
                    for (int p = start + inc; p != end; p += inc) {   
                        AxisLine gap = new AxisLine(p, fillRange, o);
                        fill.add(gap);
                    }
            }
            lastL = l;
        }
        mergedLines.addAll(fill);
        // Sorting again places the fill lines among the originals in cross-position order.
        Collections.sort(mergedLines, new AxisLineUtils.AxisLineOrder());
        return new ThickAxisLine(mergedLines);
    }

    private static Range<Integer> gapRange(Range<Integer> a, Range<Integer> b) {
        if (a.lowerEndpoint() == b.lowerEndpoint()) {
            return Range.closedOpen(b.upperEndpoint(), a.upperEndpoint());
        } else {
            return Range.closedOpen(a.lowerEndpoint(), b.lowerEndpoint());
        }
    }
}

/*
 * Helpers for axis lines: a comparator that orders parallel lines across and then along their
 * axis, a routine that scans every point region for horizontal and vertical runs, and one that
 * wraps lines as drawable segments.
 */
package com.altevik.testgrader.omr.lines;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.drawing.LineSegment;
import com.altevik.testgrader.omr.region.PointRegion;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Utility routines used with AxisLines.
 */
public class AxisLineUtils {

	/**
	 * Orders axis lines of the same orientation by cross position, then by
	 * start, then by length.
	 */
	public final static class AxisLineOrder implements Comparator {

            @Override
            public final int compare(Object o1, Object o2) {
                AxisLine l1 = (AxisLine) o1;
                AxisLine l2 = (AxisLine) o2;
                // Mixed orientations are caught only when assertions are enabled; without them,
                // cross positions of different axes are compared as plain numbers.
                assert l1.getOrientation() == l2.getOrientation();
                int val;
                if ((val = Ints.compare(l1.getCrossPosition(), l2.getCrossPosition())) != 0) {
                    return val;
                }
                if ((val = Ints.compare(l1.getStart(), l2.getStart())) != 0) {
                    return val;
                }
                return Ints.compare(l1.getLength(), l2.getLength());
            }
	}
        
    /**
     * The Y-named length is the minimum for horizontal runs and the X-named one for vertical runs;
     * both use a gap of 2. Each region's horizontal lines are added before its vertical ones.
     */
    public static List<AxisLine> scanLines(Collection<PointRegion> points, int minLineLengthY, int minLineLengthX) {
        LineSpec hSpec = SpanSpec.horizontal(minLineLengthY).withGap(2);
        LineSpec vSpec = SpanSpec.vertical(minLineLengthX).withGap(2);
        List<AxisLine> lines = Lists.newLinkedList();
        for (PointRegion roi : points) {
            AxisLineScanner scanner = new AxisLineScanner(roi);
            lines.addAll(scanner.scan(hSpec));
            lines.addAll(scanner.scan(vSpec));
        }
        return lines;
    }
    
    public static List<Drawable> projectLines(List<AxisLine> lines, Drawable context) {
        List<Drawable> l2 = Lists.newLinkedList();
        for (AxisLine line : lines) {
            // Order is kept: the i-th drawable comes from the i-th line, and each is attached to
            // context through setChild.
            l2.add(new LineSegment(line).setChild(context));
        }
        return l2;
    }
}

/*
 * Narrows regions of connected points down to a handwritten ID entry. findMatchingComponent picks,
 * from candidate regions, the single one that covers most of an expected rectangle, then trims it
 * at the right edge of its second vertical-line group. extractEntry is called by BoxEntryBuilder
 * on each box: it keeps the largest region in the box, adds any neighbouring regions that are big
 * enough for their distance, and returns the combined area as a sub-image.
 */
package com.altevik.testgrader.omr.boxentry;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.altevik.testgrader.imaging.Blank;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.SubImage;
import com.altevik.testgrader.omr.region.MinPointCountPredicate;
import com.altevik.testgrader.omr.region.PointListBuilder;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.region.RegionFinder;
import com.altevik.testgrader.omr.lines.AxisLine;
import com.altevik.testgrader.omr.lines.AxisLineScanner;
import com.altevik.testgrader.omr.lines.SpanSpec;
import com.altevik.testgrader.omr.lines.ThickAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLineUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;
import com.altevik.testgrader.util.IntRange;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class BoxEntryLocator {
    private final Collection<PointRegion> cells;
    final Rectangle bounds;
    private final Point origin;

    public BoxEntryLocator(Collection<PointRegion> cells, Rectangle bounds, Point origin) {
        this.cells = cells;
        this.bounds = bounds;
        this.origin = origin;
    }

    /**
     * Returns null unless exactly one cell passes the overlap test and its scan yields exactly
     * four line groups.
     */
    public final PointRegion findMatchingComponent() {
        final long area = ExamUtils.areaOf(this.bounds);
        Predicate<PointRegion> andPredicate = new Predicate<PointRegion>() {
            @Override
            public final boolean apply(PointRegion pr) {
                Rectangle prbounds = pr.getBounds();
                if (!bounds.intersects(prbounds)) {
                    return false;
                }
                Rectangle intersection = bounds.intersection(prbounds);
                // Example: bounds of 100x50 (area 5000) and an overlap of 3500 leave a diff of
                // 1500 and a ratio of 0.3, so the cell passes; any overlap under 3000 fails. Only
                // the part of bounds that is covered counts, so a much larger cell can still pass.
                long diff = area - ExamUtils.areaOf(intersection);
                double per = Math.abs((double) diff / area);
                if (per > 0.4D) {
                    return false;
                }
                return true;
            }
        };
        Collection<PointRegion> matches = Collections2.filter(cells, andPredicate);
        // Collections2.filter returns a live view, so size() runs the predicate on every cell. Two
        // or more matches are treated the same as none.
        if (matches.size() != 1) {
            return null;
        }
        PointRegion match = (PointRegion) matches.iterator().next();
        // The match is scanned with a vertical span of 12 units in vertical dpi and a gap of 2,
        // and the resulting lines are grouped with groupLines(lines, 20).
        SpanSpec spec = SpanSpec.vertical(new Dpi(origin.y).toPixels(12.0D)).withGap(2);
        List<AxisLine> lines = Lists.newLinkedList();
        lines.addAll(new AxisLineScanner(match).scan(spec));
        List<ThickAxisLine> groups = ThickAxisLineUtils.groupLines(lines, 20);
        if (groups.size() != 4) {
            return null;
        }
        // Index 1 is the second group in the order groupLines returns. Only points with x below
        // its right edge (x + width) are kept.
        ThickAxisLine target = (ThickAxisLine) groups.get(1);
        Rectangle line = target.getBounds();
        int maxX = line.x + line.width;
        PointListBuilder plb = new PointListBuilder();
        for (Point p : match.getPoints()) {
            if (p.x < maxX) {
                plb.add(p);
            }
        }
        return new PointRegion(plb);
    }

    public static ImageSource extractEntry(SubImage bounds) {
        // Only regions passing MinPointCountPredicate(12) are considered. If there are none, the
        // blank matrix is returned; if there is exactly one, its bounds are used directly.
        RegionFinder rf = new RegionFinder(bounds).addFilter(new MinPointCountPredicate(12));
        List<PointRegion> components = rf.findRegions();
        if (components.isEmpty()) {
            return Blank.getBlankMatrix();
        }
        if (components.size() == 1) {
            return new SubImage(bounds, ((PointRegion) components.get(0)).getBounds());
        }

        // Sorting by descending point count puts the largest region at index 0.
        components.sort(new Comparator<PointRegion>() {
            @Override
            public final int compare(PointRegion l, PointRegion r) {
                return r.getPoints().size() - l.getPoints().size();
            }
        });

        PointRegion largest = (PointRegion) components.get(0);
        Rectangle largestBounds = new Rectangle(largest.getBounds());
        // The largest region's bounds are widened by 3 pixels on each side before being turned
        // into the range that distances are measured from.
        largestBounds.grow(3, 0);
        IntRange largestRange = RectangleUtils.toRange(largestBounds);
        Rectangle nearby = new Rectangle(largest.getBounds());
        ListIterator<PointRegion> it = components.listIterator(1);
        while (it.hasNext()) {
            PointRegion cur = (PointRegion) it.next();
            int dist = largestRange.distance(RectangleUtils.toRange(cur.getBounds()));
            // The farther away a region is, the more points it needs: 12 at distance 0, and 24 at
            // distance 4.
            boolean near = cur.getPoints().size() >= 12 + 3 * dist;
            if (!near) {
                continue;
            }
            // The union starts from the largest region's unwidened bounds. Each accepted region
            // extends it, even if it lies beyond regions that were rejected.
            nearby = nearby.union(cur.getBounds());
        }
        return new SubImage(bounds, nearby);
    }
}

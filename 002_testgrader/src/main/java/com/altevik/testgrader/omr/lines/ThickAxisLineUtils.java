package com.altevik.testgrader.omr.lines;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers only.
 */
public final class ThickAxisLineUtils {

    private ThickAxisLineUtils() {
    } // not constructable


    /**
     * Given a set of single-line-width axis lines, group them into more substaintial
     * lines. Two lines with adjacent cross positions that overlap enough
     * along their axis will be joined as part of one group.
     *
     * @param lines a set of lines
     * @param minDist the minimum overlap between two adjacent lines.
     */
    public static List<ThickAxisLine> groupLines(Collection<AxisLine> lines,
            int minDist) {
        final List<ThickAxisLine> ret = Lists.newLinkedList();
        final LinkedList<AxisLine> vertLines = Lists.newLinkedList();
        final LinkedList<AxisLine> horzLines = Lists.newLinkedList();
        for (AxisLine line : lines) {
            if (line.isVertical()) {
                vertLines.add(line);
            } else {
                horzLines.add(line);
            }
        }

        // Vertical groups come before horizontal ones in the result.
        buildGroups(vertLines, minDist, ret);
        buildGroups(horzLines, minDist, ret);
        return ret;
    }

    private static void buildGroups(LinkedList<AxisLine> lines, int minDist,
            List<ThickAxisLine> groups) {
        // A group needs at least two lines, so one or zero lines yield nothing. This method
        // empties the list it is given.
        if (lines.size() < 2) {
            return;
        }
        Collections.sort(lines, new AxisLineUtils.AxisLineOrder());
        LinkedList<AxisLine> group = Lists.newLinkedList();
        AxisLine lastL = lines.pop();
        group.add(lastL);
        while (!lines.isEmpty()) {
            AxisLine l = lines.pop();
            int diff = l.getCrossPosition() - lastL.getCrossPosition();
            // Same cross position: the line is stretched from lastL's start to the later end. The sort
            // by start keeps l after lastL. Starts 10 (length 5) and 20 (length 3) give length 13,
            // covering the gap between them.
            if (diff == 0) {
                // combine
                group.pop();
                lastL = new AxisLine(lastL.getX(), lastL.getY(),
                        Math.max(l.getEnd(), lastL.getEnd()) - lastL.getStart(), lastL.getOrientation());
                group.push(lastL);
            } else if (diff > 1) {
                // emit and create new group
                if (group.size() > 1) {
                    groups.add(new ThickAxisLine(group));
                }
                group.clear();
                lastL = l;
                group.add(lastL);
            } else {
                assert diff == 1;
                // combine the following lines at the same cross position
                AxisLine next = null;
                // First folds every following line at l's cross position into l, so the overlap is
                // measured against the whole row.
                while ((next = lines.peek()) != null) {
                    if (l.getCrossPosition() != next.getCrossPosition()) {
                        break;
                    }
                    l = new AxisLine(l.getX(), l.getY(),
                            Math.max(next.getEnd(), l.getEnd()) - l.getStart(), l.getOrientation());
                    lines.pop();
                }

                // The overlap along the axis. [10,30) and [20,40) give 10. Disjoint spans give a
                // negative value.
                final int dist = lastL.getStart() < l.getStart()
                        ? lastL.getEnd() - l.getStart()
                        : l.getEnd() - lastL.getStart();
                // Too little overlap closes the current group. The new group then starts at l.
                if (dist < minDist) {
                    // overlap too small
                    if (group.size() > 1) {
                        groups.add(new ThickAxisLine(group));
                    }
                    group.clear();
                }
                lastL = l;
                group.add(lastL);
            }
        }
        if (group.size() > 1) {
            groups.add(new ThickAxisLine(group));
        }
    }

    /**
     * Appends to the given lists without clearing them.
     */
    public static void partitionByOrientation(List<ThickAxisLine> lines,
            List<ThickAxisLine> vertOut,
            List<ThickAxisLine> horzOut) {
        for (ThickAxisLine line : lines) {
            if (line.isVertical()) {
                vertOut.add(line);
            } else {
                horzOut.add(line);
            }
        }
    }    
    
    public final static class ThickLineThicknessOrder implements Comparator {

        /**
         * Raw comparator: elements must be ThickAxisLine or the cast throws.
         */
        @Override
        public final int compare(Object o1, Object o2) {
            ThickAxisLine l1 = (ThickAxisLine) o1;
            ThickAxisLine l2 = (ThickAxisLine) o2;
            return Ints.compare(l1.getThickness(), l2.getThickness());
        }
    }

    public final static class ThickLineOffsetOrder implements Comparator {

        /**
         * Orders by the cross-axis start, the minimum X for vertical groups and minimum Y for
         * horizontal ones.
         */
        @Override
        public final int compare(Object o1, Object o2) {
            ThickAxisLine l1 = (ThickAxisLine) o1;
            ThickAxisLine l2 = (ThickAxisLine) o2;
            return Ints.compare(l1.getStart(), l2.getStart());
        }
    }
}

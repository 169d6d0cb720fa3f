/*
 * Represents a line that may step sideways, stored as a start point plus one cross-axis offset for
 * each position along its axis. The constructor flattens a ThickAxisLine into that array and
 * chooses which stacked line wins where lines overlap. classify, getPositionAt and
 * getPositionAtCoordinate then report where the line lies at a given place. toAxisLines turns it
 * back into straight pieces. adjustRange grows or trims either end and moves the origin when the
 * start changes.
 */
package com.altevik.testgrader.omr.lines;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.omr.lines.AxisLine.Orientation;
import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Notes:
 *      line.start is the first coordinate, for the X-axis, the minimum X value.
 */
public final class JaggedAxisLine {
    
    /**
     * For a horizontal line originX is the first position and originY the cross base that offsets
     * are added to; for a vertical line the roles swap.
     */
    private int originX;
    private int originY;
    private Orientation orientation;
    /**
     * offsets[i] is the cross-axis distance from the cross base at position start + i, and its
     * length is the line's length.
     */
    private int[] offsets;

    /**
     * Construct a jaggered line from the thick (i.e. underlying) lines
     * @param thick the thick line to follow
     * @param sortReverse whether to apply the lines in reverse order
     */
    public JaggedAxisLine(ThickAxisLine thick, boolean sortReverse) {
        this.orientation = thick.getOrientation();
        // Rough algorithm:
        //  - Sort the thick lines
        //  - Iterate over the thick lines, set offsets from origin
        //  - Normalize the offsets so the smallest one is zero
        LinkedList<AxisLine> lines = Lists.newLinkedList(thick.getLines());
        Collections.sort(lines, new AxisLineUtils.AxisLineOrder());
        final Rectangle bounds = thick.getBounds();

        int len;
        int origin;    
        int orthOrigin;
        if (orientation == Orientation.Horz) {
            len = bounds.width;
            origin = bounds.x;
            orthOrigin = bounds.y;
        } else {
            len = bounds.height;
            origin = bounds.y;
            orthOrigin = bounds.x;
        }
        // Positions that no line covers keep offset 0.
        offsets = new int[len];
        
        // Later lines overwrite earlier ones, so reversing the order gives
        // the lines with the lower cross position precedence.
        Iterator<AxisLine> iter;
        if (sortReverse) {
            iter = lines.descendingIterator();
        } else {
            iter = lines.iterator();
        }
        // Example: a horizontal group with bounds (0,101,15,1), with lines at y 101 over x 0..9
        // and at y 102 over x 5..14. Forward order gives five 0s then ten 1s; reverse order gives
        // ten 0s then five 1s.
        while (iter.hasNext()) {
            AxisLine line = iter.next();
            int dist = line.getCrossPosition() - orthOrigin;
            int start = line.getStart() - origin;
            Arrays.fill(offsets, start, start + line.getLength(), dist);
        }
        
        // if the smallest value is nonzero, shift everything to it.
        final int firstVal = Ints.min(offsets);
        // Ints.min rejects an empty array, so a group with no extent along its axis fails above.
        // The minimum is above zero only when every position is covered by a line off the cross
        // base; offsets 2,3,3 become 0,1,1 and the cross origin moves by 2.
        if (firstVal != 0) {
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] -= firstVal;
            }
            if (orientation == Orientation.Horz) {
                bounds.y += firstVal;
            } else {
                bounds.x += firstVal;
            }
        }
        this.originX = bounds.x;
        this.originY = bounds.y;
    }


    /**
     * Given a coordinate, classify it as being before, after, or on-line with
     * this line, or outside of its extent.
     */
    public final int classify(int x, int y) {
        // Horizontal example with originX 10, originY 50 and offsets[3] = 2: point (13,51) gets
        // linePos 52 and is BEFORE, (13,52) is ON_LINE, and any x below 10 is OUTSIDE.
        if (orientation == Orientation.Horz) {
            final int pos = x - originX;
            if (pos < 0 || pos >= offsets.length) {
                return PointRelation.OUTSIDE;
            }
            int linePos = originY + offsets[pos];
            if (y < linePos) {
                return PointRelation.BEFORE;
            } else if (y > linePos) {
                return PointRelation.AFTER;
            } else {
                return PointRelation.ON_LINE;
            }
        } else {
            final int pos = y - originY;
            if (pos < 0 || pos >= offsets.length) {
                return PointRelation.OUTSIDE;
            }
            int linePos = originX + offsets[pos];
            // For vertical lines the sense is mirrored: a point left of the line is AFTER and a
            // point to its right is BEFORE.
            if (x < linePos) {
                return PointRelation.AFTER;
            } else if (x > linePos) {
                return PointRelation.BEFORE;
            } else {
                return PointRelation.ON_LINE;
            }
        }
    }

    public final Rectangle getBounds() {
        if (offsets == null || offsets.length == 0) {
            return PointRegion.EMPTY_BOUNDS;
        }
        // The cross extent comes only from the first and last offsets plus one; interior offsets
        // do not enlarge it.
        int maxHeight = Math.max(offsets[0], offsets[offsets.length - 1]) + 1;
        if (orientation == Orientation.Horz) {
            return new Rectangle(originX, originY, offsets.length, maxHeight);
        } else {
            return new Rectangle(originX, originY, maxHeight, offsets.length);
        }
    }
    
    /**
     * Convert this to a set of axis lines.
     */
    public final List<AxisLine> toAxisLines() {
        final List<AxisLine> lines = Lists.newLinkedList();
        int start = 0;
        int x = originX;
        int y = originY;
        if (orientation == Orientation.Horz) {
            // Reads offsets[0], so the array must not be empty.
            y += offsets[0];
        } else {
            x += offsets[0];
        }
        // Each change of offset closes a run of equal offsets: horizontal offsets 0,0,1,1,1 from
        // origin (10,50) give AxisLine(10,50,2) and AxisLine(12,51,3).
        for (int i = 1; i < offsets.length; i++) {
            if (offsets[i] != offsets[i - 1]) {
                lines.add(new AxisLine(x, y, i - start, orientation));
                start = i;
                if (orientation == Orientation.Horz) {
                    x = originX + start;
                    y = originY + offsets[start];
                } else {
                    y = originY + start;
                    x = originX + offsets[start];
                }
            }
        }
        // The last run is never closed inside the loop, so it is added here.
        lines.add(new AxisLine(x, y, offsets.length - start, orientation));
        return lines;
    }
    
    /**
     * Given a parametric line position, return the position at that point.
     * Parametric position is a 0-based offset along the x (for horizontal) or y
     * (for vertical) axis, clamped to the line's extent. The return value is
     * always absolute to the coordinate system, even though internally it
     * keeps offset information.
     */
    public final int getPositionAt(int position) {
        // Example with five offsets: positions -3 and 0 both read offsets[0], and position 7 reads
        // offsets[4].
        if (orientation == Orientation.Horz) {
            if (position <= 0) {
                return originY + offsets[0];
            } else if (position > offsets.length - 1) {
                return originY +offsets[offsets.length - 1];
            } else {
                return originY + offsets[position];
            }
        } else {
            if (position <= 0) {
                return originX + offsets[0];
            } else if (position > offsets.length - 1) {
                return originX + offsets[offsets.length - 1];
            } else {
                return originX + offsets[position];
            }
        }
    }
    
    public final int getPositionAtCoordinate(int coordinate) {
        // Subtracting the start turns an absolute coordinate into a position, so coordinates past
        // either end take that end's offset, as if the line continued flat.
        coordinate -= orientation == Orientation.Vert ? originY : originX;
        return getPositionAt(coordinate);
    }
    
    public final int getLength() {
        return offsets.length;
    }
    
    /**
     * Moves one end so the line reaches or stops at coordinate; prepending is read only when
     * coordinate already lies in [start, end). With start 10 and length 5, coordinate 7 extends
     * the front so the line starts at 7, padding with offsets[0].
     */
    public final void adjustRange(int coordinate, boolean prepending) {
        if (coordinate < getStart()) {
            int diff = getStart() - coordinate;
            int[] newArr = new int[offsets.length + diff];
            System.arraycopy(offsets, 0, newArr, diff, offsets.length);
            Arrays.fill(newArr, 0, diff, offsets[0]);
            this.offsets = newArr;
            if (isHorizontal()) {
                // The origin moves back by diff so the existing offsets keep their absolute
                // positions.
                originX -= diff;
            } else {
                originY -= diff;
            }
        } else if (coordinate >= getEnd()) {
            // Growing the back includes coordinate itself: with end 15, coordinate 17 gives diff 3
            // and a new end of 18, padded with the last offset.
            int diff = coordinate - getEnd() + 1;
            int[] newArr = new int[offsets.length + diff];
            System.arraycopy(offsets, 0, newArr, 0, offsets.length);
            Arrays.fill(newArr, offsets.length, newArr.length, offsets[offsets.length - 1]);
            this.offsets = newArr;
        } else {
            if (prepending) {
                // Trimming the front makes coordinate the new start: with start 10 and length 5,
                // coordinate 12 leaves three offsets starting at 12.
                int diff = coordinate - getStart();
                if (diff == 0) {
                    return;
                }
                int[] newArr = new int[offsets.length - diff];
                System.arraycopy(offsets, diff, newArr, 0, newArr.length);
                this.offsets = newArr;
                if (isHorizontal()) {
                    originX += diff;
                } else {
                    originY += diff;
                }
            } else {
                // Trimming the back makes coordinate the new exclusive end, so coordinate itself
                // is dropped: coordinate 12 with start 10 and end 15 leaves positions 10 and 11,
                // and coordinate equal to start leaves no offsets.
                int diff = getEnd() - coordinate;
                if (diff == 0) {
                    return;
                }
                int[] newArr = new int[offsets.length - diff];
                System.arraycopy(offsets, 0, newArr, 0, newArr.length);
                this.offsets = newArr;
            }
        }
    }
    
    public final boolean isHorizontal() {
        return this.orientation == Orientation.Horz;
    }
    
    public final int getStart() {
        return isHorizontal() ? originX : originY;
    }
    
    public final int getEnd() {
        // The end is exclusive, one past the last position.
        return getStart()+ offsets.length;
    }
    
    @Override
    public final String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("JaggedAxisLine [dir=").append(this.orientation);
        
        b.append(", x=").append(originX);
        b.append(", y=").append(originY);
        b.append("\nlength=").append(this.offsets.length);
        
        List<AxisLine> lines = toAxisLines();
        b.append("\n").append(lines.size()).append(" lines:\n");
        for (AxisLine line : lines) {
            b.append("    ").append(line).append("\n");
        }
        b.append("]");
        return b.toString();
        
    }
    
    public final int getMinCoordinate() {
        // Like getBounds, these compare only the two end offsets; an interior offset beyond them
        // is not counted.
        final int offset = Math.min(offsets[0], offsets[offsets.length - 1]);
        int base = isHorizontal() ? originY : originX;
        return base + offset;
    }
    
    public final int getMaxCoordinate() {
        final int offset = Math.max(offsets[0], offsets[offsets.length - 1]);
        int base = isHorizontal() ? originY : originX;
        return base + offset;        
    }

    
    /**
     * Integer codes returned by classify.
     */
    public static final class PointRelation {
        public static final int BEFORE = 1;
        public static final int ON_LINE = 2;
        public static final int AFTER = 3;
        public static final int OUTSIDE = 4;
        
        private static final int[] VALUES = new int[] {BEFORE,ON_LINE,AFTER,OUTSIDE};
    }
}

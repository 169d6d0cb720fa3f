/*
 * Maps positions in a processed text back towards the text it came from, then repeats the mapping
 * through each parent map in turn. Each range records a start and an amount added to any position
 * at or past that start.
 */
package com.altevik.testgrader.newpdf.parse;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PositionMap {

    private final PositionMap parent;
    private final SortedSet<Range2> ranges = new TreeSet<>();

    public PositionMap(PositionMap parent) {
        super();
        this.parent = parent;
    }

    public final void addRange(final int pos, final int len) {
        // The second argument acts as an end: the stored length is len - pos, e.g. addRange(4, 10)
        // records 6 at position 4. A second range with the same start is ignored, since TreeSet
        // treats equal starts as duplicates.
        ranges.add(new Range2(pos, len - pos));
    }

    /**
     * Maps a position through this map and all its parents.
     */
    public final int mapPosition(int index) {
        PositionMap map = this;
        while (true) {
            Iterator<Range2> iter = map.ranges.iterator();
            Range2 range;
            // Ranges are checked in start order against the index as it grows, so with ranges
            // (5,3) and (7,2) index 6 becomes 9 and then 11.
            while (iter.hasNext() && (range = iter.next()).getPos() <= index) {
                index += range.getLen();
            }

            if (map.parent == null) {
                return index;
            }

            map = map.parent;
        }

    }

    static final class Range2 implements Comparable {
        
        /**
         * Constructor.
         * 
         * @param pos
         * @param len
         */
        public Range2(int pos, int len) {
            super();
            this.pos = pos;
            this.len = len;
        }
        private final int pos;
        private final int len;
        
        /**
         * @return the pos
         */
        public final int getPos() {
            return pos;
        }
        /**
         * @return the len
         */
        public final int getLen() {
            return len;
        }

        @Override
        public final String toString() {
            return "PosLen [pos=" + pos + ", len=" + len + "]";
        }
        
        @Override
        public final int compareTo(Object other) {
            return Integer.compare(pos, ((Range2) other).pos);
        }
        
    }
    
}

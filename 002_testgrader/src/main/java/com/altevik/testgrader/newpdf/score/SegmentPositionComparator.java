/*
 * Scores a TextSegment against a fixed position: 0 if the segment covers it, otherwise by start. A
 * segment [10,15) gives 0 for 12, a negative value for 20 and a positive value for 3.
 */
package com.altevik.testgrader.newpdf.score;

import com.altevik.testgrader.util.ElementComparator;

final class SegmentPositionComparator 
implements ElementComparator
{

    private int position;

     SegmentPositionComparator(int position)
    {
       this.position = position;
    }

     @Override
     public final int compare(Object o)
    {
       TextSegment segment = (TextSegment) o;
       if (segment.containsPosition(position)) {
          return 0;
       }
       return Integer.compare(segment.getStart(),
									  position);
    }
}

/*
 * Accumulates the page size, input elements and bar code value of an InputDefn, then sorts the
 * elements into reading order in build before creating it. Elements go into a growing list, so
 * duplicates and nulls are kept, and the sort moves nulls and elements without bounds to the end.
 * build does not clear the list, so later additions extend the same set.
 */
package com.altevik.testgrader.model.inputs;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class InputDefnBuilder
{
    private Dimension2D pageSize;
    /**
     * Kept in insertion order; build sorts only a copy of it.
     */
    private List<InputElement> elems = new ArrayList<>();
    private int barCodeValue;

    public InputDefnBuilder()
    {
        super();
    }
    
    public final InputDefnBuilder setPageSize(
        final Dimension2D newPageSize)
    {
        this.pageSize = newPageSize;
        return this;
    }

    public final InputDefnBuilder addElem(
        final InputElement newElem)
    {
        this.elems.add(newElem);
        return this;
    }
    
    public final InputDefnBuilder addElems(
        final Collection<InputElement> newElems)
    {
        // A null collection is ignored rather than failing.
        if (newElems != null)
        {
            this.elems.addAll(newElems);
        }
        
        return this;
    }
    
    public final InputDefnBuilder setBarCodeValue(
        final int newBarCodeValue)
    {
        this.barCodeValue = newBarCodeValue;
        return this;
    }

    public final InputDefn build()
    {
        // The sort works on this array copy, so the builder's list keeps its insertion order.
        final InputElement[] elemArray = 
            this.elems.toArray(new InputElement[this.elems.size()]);
        
        Arrays.sort(elemArray, new Comparator<InputElement>() {
            @Override
            public final int compare(
                final InputElement elem1,
                final InputElement elem2)
            {
                final int compareVal;
                
                // Null elements sort after all others, and two nulls compare equal.
                if (elem1 == null) {
                    if (null == elem2) {
                        compareVal = 0;
                    }
                    else {
                        compareVal = 1;
                    }
                }
                else if (elem2 == null) {
                    compareVal = -1;
                }
                else {
                    final Rectangle2D rect1 = elem1.getBounds();
                    final Rectangle2D rect2 = elem2.getBounds();
                    
                    // Elements whose bounds are null sort after those that have bounds.
                    if (rect1 == null) {
                        if (null == rect2) {
                            compareVal = 0;
                        }
                        else {
                            compareVal = 1;
                        }
                    }
                    else if (rect2 == null) {
                        compareVal = -1;
                    }
                    else {
                        /*
                         * Higher MaxY first, then lower MinX; 
                         * a difference in MaxY weighs 15 times 
                         * as much as the same difference in MinX.
                         */
                        final double val1 = rect1.getMinX() - rect1.getMaxY()*15;
                        // Example: bounds with MinX 10 and MaxY 100 give 10 - 1500 = -1490, while
                        // MinX 0 and MaxY 90 give -1350, so the first sorts earlier despite its
                        // larger MinX. A rise of 1 in MaxY outweighs up to 15 in MinX.
                        final double val2 = rect2.getMinX() - rect2.getMaxY()*15;
                        
                        // Double.compare sorts ascending, so the lowest key, meaning the highest
                        // and then leftmost element, comes first.
                        compareVal = Double.compare(val1, val2);
                    }
                }
                
                return compareVal;
            }});

        final InputDefn created = new InputDefn(
            this.pageSize,
            elemArray,
            this.barCodeValue);

        return created;
    }
}

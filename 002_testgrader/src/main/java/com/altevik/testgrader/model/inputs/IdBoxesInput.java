/*
 * Describes the rectangle on a page that holds the ID boxes, adding the box count and box size to
 * the page and bounds kept by RectInputElement. contentHash and hashCode both start from the
 * matching superclass hash and add the size and count, the first through ExamUtils.hashDouble and
 * the second by folding the double's bits. equals defers to the superclass and then compares size
 * and count.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.geom.Rectangle2D;

/**
 * An input element for ID boxes on an answer sheet.
 */
public final class IdBoxesInput extends RectInputElement
{
    /**
     * Fixed type handed to the superclass, so each instance reports ID_BOXES.
     */
    public static final InputElemType TYPE = InputElemType.ID_BOXES;
    
    /**
     * The number of ID boxes.
     */
    private final int numBoxes;
    /**
     * The size of an ID box.
     */
    private final double boxSize;

    public IdBoxesInput(
        final QualifiedName thePage,
        final Rectangle2D theBounds,
        final int theNumBoxes,
        final double theBoxSize)
    {
        super(TYPE, thePage, theBounds);
        this.numBoxes = theNumBoxes;
        this.boxSize = theBoxSize;
    }

    public final int getNumBoxes()
    {
        return this.numBoxes;
    }

    public final double getBoxSize()
    {
        return this.boxSize;
    }

    @Override
    public final int contentHash()
    {
        final int superHash = super.contentHash();
        final int prime = 31;
        int result = superHash;
        result = prime * result + ExamUtils.hashDouble(this.boxSize);
        result = prime * result + this.numBoxes;
        return result;
    }

    @Override
    public final int hashCode()
    {
        final int superHash = super.hashCode();
        final int prime = 31;
        int result = superHash;
        final long temp = Double.doubleToLongBits(this.boxSize);
        // Folds the 64-bit pattern into an int by XOR of its high and low halves, the same way
        // Double.hashCode does.
        result = prime * result + (int) (temp ^ temp >>> 32);
        result = prime * result + this.numBoxes;
        return result;
    }

    @Override
    public final boolean equals(
        final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!super.equals(obj)) 
        {
            return false;
        }
        if (!(obj instanceof IdBoxesInput))
        {
            return false;
        }
        final IdBoxesInput other = (IdBoxesInput) obj;
        // Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ, which stays
        // consistent with the hash above.
        if (Double.doubleToLongBits(this.boxSize) != Double.doubleToLongBits(other.boxSize))
        {
            return false;
        }
        if (this.numBoxes != other.numBoxes)
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        return "IdBoxesInput [numBoxes="
            + this.numBoxes
            + ", boxSize="
            + this.boxSize 
            + ", " 
            + super.toString()
            + "]";
    }
}

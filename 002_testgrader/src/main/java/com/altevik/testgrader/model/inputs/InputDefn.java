/*
 * Holds the definition of one answer sheet: its page size, its input elements and the bar code
 * number that identifies it. Equality and hash cover the elements, compared in array order, and
 * the page size; the bar code value is part of neither, so two definitions that differ only in
 * that number are equal. toString puts each element on its own line.
 */
package com.altevik.testgrader.model.inputs;

import java.awt.geom.Dimension2D;
import java.util.Arrays;

/**
 * The input definitions of an answer sheet or exam.
 */
public final class InputDefn
{
    /**
     * Size of the page that the elements' bounds refer to; may be null, which equals and hashCode
     * handle.
     */
    private final Dimension2D pageSize;
    /**
     * The input elements of the page.
     */
    private final InputElement[] elems;
    /**
     * The bar code value that identifies this definition.
     */
    private final int barCodeValue;

    public InputDefn(
        final Dimension2D newPageSize,
        final InputElement[] newElems,
        final int theBarCodeValue)
    {
        this.pageSize = newPageSize;
        // Stored as given without sorting; InputDefnBuilder hands in an array already sorted by
        // position.
        this.elems = newElems;
        this.barCodeValue = theBarCodeValue;
    }

    public final Dimension2D getPageSize()
    {
        return this.pageSize;
    }

    public final InputElement[] getElems()
    {
        return this.elems;
    }

    public final int getBarCodeValue()
    {
        return this.barCodeValue;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(this.elems);
        result = prime * result + ((this.pageSize == null) ? 0 : this.pageSize.hashCode());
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
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof InputDefn))
        {
            return false;
        }
        final InputDefn other = (InputDefn) obj;
        if (!Arrays.equals(this.elems, other.elems))
        {
            return false;
        }
        if (this.pageSize == null)
        {
            if (other.pageSize != null)
            {
                return false;
            }
        }
        else if (!this.pageSize.equals(other.pageSize))
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        final StringBuilder builder = new StringBuilder();

        builder.append("InputDefn [pageSize=").append(this.pageSize).append(", elems=");

        // A null array and an empty array both print as [], so the text form does not tell them
        // apart.
        if (this.elems == null || this.elems.length == 0)
        {
            builder.append("[]");
        }
        else
        {
            builder.append('[');

            for (final InputElement elem : this.elems)
            {
                // Every element, the last one included, is followed by a comma and a newline.
                builder.append(elem).append(",\n");
            }

            builder.append("]\n");
        }

        builder.append(", barCodeValue=")
            .append(this.barCodeValue)
            .append("]");

        return builder.toString();
    }
}

/*
 * Pairs a box's rectangle with a flag saying whether the box is empty; equality, hash and the text
 * form all use both fields.
 */
package com.altevik.testgrader.model;

import java.awt.Rectangle;

/**
 * A representation of an ID box on a page.
 */
public final class IdBox
{
    private final Rectangle bounds;
    private final boolean empty;

    /**
     * Creates a box that is not marked empty.
     */
    public IdBox(
        final Rectangle bounds)
    {
        this(bounds, false);
    }
    
    public IdBox(
        final Rectangle bounds, 
        final boolean isEmpty)
    {
        super();
        this.bounds = bounds;
        this.empty = isEmpty;
    }

    /**
     * Copies the flag and shares the same Rectangle object rather than a copy, so a later change
     * to that rectangle shows in both boxes.
     */
    public IdBox(
        final IdBox idBox)
    {
        this(idBox.bounds, idBox.empty);
    }

    public final Rectangle getBounds()
    {
        return bounds;
    }
    
    public final boolean isEmpty()
    {
        return empty;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.bounds == null) ? 0 : this.bounds.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so the flag
        // always changes the hash.
        result = prime * result + (this.empty ? 1231 : 1237);
        return result;
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires an exact class match; because the class is final this acts like an instanceof
        // test, and null was already rejected above.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }
        final IdBox other = (IdBox) obj;
        // Null bounds equal only null bounds; otherwise Rectangle.equals compares position and
        // size.
        if (this.bounds == null)
        {
            if (other.bounds != null)
            {
                return false;
            }
        }
        else if (!this.bounds.equals(other.bounds))
        {
            return false;
        }
        if (this.empty != other.empty)
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        return "IdBox [bounds=" + this.bounds + ", isEmpty=" + this.empty + "]";
    }
}

/*
 * Groups an image with the array of boxes found on it. Equality and hash use only the box array,
 * element by element, so two instances with different images but equal boxes are equal; the image
 * appears only in the text form.
 */
package com.altevik.testgrader.model;

import java.awt.image.BufferedImage;
import java.util.Arrays;

public final class IdBoxes
{
    private final BufferedImage idImage;
    private final IdBox[] idBoxes;
    
    public IdBoxes(
        final BufferedImage idImage, 
        final IdBox[] idBoxes)
    {
        super();
        this.idImage = idImage;
        // Stores the caller's array itself, so later changes to that array show through
        // getIdBoxes, the hash and equality.
        this.idBoxes = idBoxes;
    }

    public final BufferedImage getIdImage()
    {
        return this.idImage;
    }
    
    public final IdBox[] getIdBoxes()
    {
        return this.idBoxes;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode gives 0 for a null array and agrees with the Arrays.equals test below.
        result = prime * result + Arrays.hashCode(this.idBoxes);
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
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final IdBoxes other = (IdBoxes) obj;
        if (!Arrays.equals(this.idBoxes, other.idBoxes))
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        return "IdBoxes [idImage=" 
            + this.idImage
            + ", idBoxes=" 
            + Arrays.toString(this.idBoxes) 
            + "]";
    }
}

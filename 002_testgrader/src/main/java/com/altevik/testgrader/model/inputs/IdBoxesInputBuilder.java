/*
 * Collects page, bounds, box count and box size for an IdBoxesInput through chainable setters and
 * passes them to the constructor in build. Nothing is checked: fields never set reach the input as
 * null, 0 or 0.0, and each build call makes a new input from the current values.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;

import java.awt.geom.Rectangle2D;

public final class IdBoxesInputBuilder
{
    private QualifiedName page;
    private Rectangle2D bounds;
    private int numBoxes;
    private double boxSize;

    public final IdBoxesInputBuilder setPage(
        final QualifiedName newPage)
    {
        this.page = newPage;
        return this;
    }
    
    public final IdBoxesInputBuilder setBounds(
        final Rectangle2D newBounds)
    {
        this.bounds = newBounds;
        return this;
    }
    
    public final IdBoxesInputBuilder setNumBoxes(
        final int newNumBoxes)
    {
        this.numBoxes = newNumBoxes;
        return this;
    }
    
    public final IdBoxesInputBuilder setBoxSize(
        final double newBoxSize)
    {
        this.boxSize = newBoxSize;
        return this;
    }

    
    public final IdBoxesInput build()
    {
        final IdBoxesInput created = new IdBoxesInput(
            this.page,
            this.bounds,
            this.numBoxes,
            this.boxSize);
        
        return created;
    }
}

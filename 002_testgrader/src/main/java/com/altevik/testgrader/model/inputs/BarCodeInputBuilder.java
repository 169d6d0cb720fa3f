/*
 * Collects the fields of a BarCodeInput one setter at a time and creates it in build; each setter
 * returns the builder for chaining. The length has no setter of its own: it follows the value
 * through setValue or is taken from the original in the copy constructor. Fields never set reach
 * the constructor as null, 0 or false.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.geom.Rectangle2D;
import java.math.BigInteger;

public final class BarCodeInputBuilder
{
    private Rectangle2D bounds;
    private int length;
    private BigInteger value;
    private QualifiedName page;
    private boolean inputSchemaBarCode = false;
    
    public BarCodeInputBuilder()
    {
        super();
    }
    
    /**
     * Starts from every field of an existing input, so a caller can change some and build a new
     * one.
     */
    public BarCodeInputBuilder(
        final BarCodeInput original)
    {
        super();
        this.bounds = original.getBounds();
        this.length = original.getLength();
        this.value = original.getValue();
        this.page = original.getPage();
        this.inputSchemaBarCode = original.isInputSchemaBarCode();
    }
    
    public final BarCodeInputBuilder setBounds(
        final Rectangle2D newBounds)
    {
        this.bounds = newBounds;
        return this;
    }

    public final BarCodeInputBuilder setValue(
        final BigInteger newValue)
    {
        this.value = newValue;
        // The length is the size of the array ExamUtils.encodeNumber produces for the value, so it
        // is recomputed every time the value changes.
        this.length = ExamUtils.encodeNumber(this.value).length;
        return this;
    }

    public final BarCodeInputBuilder setPage(
        final QualifiedName newPage)
    {
        this.page = newPage;
        return this;
    }
    
    public final BarCodeInputBuilder setInputSchemaBarCode(
        final boolean isInput)
    {
        this.inputSchemaBarCode = isInput;
        return this;
    }
    
    /**
     * Each call creates a new input from the current fields, so the builder can be reused.
     */
    public final BarCodeInput build()
    {
        final BarCodeInput created = new BarCodeInput(
            this.page,
            this.bounds,
            this.length,
            this.value,
            this.inputSchemaBarCode);
        
        return created;
    }
}

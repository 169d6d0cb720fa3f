/*
 * Holds a counter value that starts at zero and is changed by setCount and reset. While the value
 * is zero, draw paints nothing, but the element still reports a width taken from
 * measureCodeWidth(6).
 */
package com.altevik.testgrader.newpdf.barcode;

import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.TagNode;

import java.math.BigInteger;

public final class CounterElement
extends BarCodeElem 
{

    public CounterElement(TagNode<?> node)
    {
       super(node, BigInteger.ZERO);
    }

    /**
     * Widens n to a long before boxing, so any int, negative ones included, is stored as given.
     */
    public final void setCount(int n)
    {
       this.value = BigInteger.valueOf((long) n);
    }
 
    public final void reset() 
    {
       this.value = BigInteger.ZERO;
    }

    @Override
    public final void draw(DrawingTarget target) 
    {
        // nothing is drawn while the counter is zero
        if (BigInteger.ZERO.equals(this.value)) {
            return;
        }
        super.draw(target);
    }

    @Override
    public final double getPreferredWidth() 
    {
        if (BigInteger.ZERO.equals(this.value)) {
            return this.measureCodeWidth(6);
        }
        return super.getPreferredWidth();
    }

    @Override
    public final InputElement[] getElements() 
    {
        // Always exposes exactly one input, built by buildInput(true).
        InputElement elem = this.buildInput(true);
        return new InputElement[]{ elem };
    }
 }

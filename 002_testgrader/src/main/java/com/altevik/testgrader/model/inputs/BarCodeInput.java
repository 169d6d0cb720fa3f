/*
 * Describes a bar code area on a page: its page and rectangle, kept by RectInputElement, plus the
 * digit count, the encoded number and whether it is the code marking the input schema. It offers
 * two hashes: contentHash, built from the superclass content hash and ExamUtils helpers for
 * matching by content, and hashCode, which pairs with equals. equals defers to the superclass
 * first and then compares the flag, the length and the value.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.geom.Rectangle2D;
import java.math.BigInteger;

/**
 * An input element for bar code values for an answer sheet.
 */
public final class BarCodeInput extends RectInputElement
{
    /**
     * Fixed type handed to the superclass, so every instance reports BAR_CODE.
     */
    public static final InputElemType TYPE = InputElemType.BAR_CODE;
    
    /**
     * The number of digits in the bar code.
     */
    private final int length;
    /**
     * The value represented by the bar code.
     */
    private final BigInteger value;
    /**
     * Whether this is the input schema bar code.
     */
    private final boolean inputSchemaBarCode;

    public BarCodeInput(
        final QualifiedName thePage,
        final Rectangle2D theBounds,
        final int theLength,
        final BigInteger theValue,
        final boolean isInputSchemaBarCode)
    {
        super(TYPE, thePage, theBounds);
        this.length = theLength;
        this.value = theValue;
        this.inputSchemaBarCode = isInputSchemaBarCode;
    }

    public final int getLength()
    {
        return this.length;
    }

    public final BigInteger getValue()
    {
        return this.value;
    }

    public final boolean isInputSchemaBarCode()
    {
        return this.inputSchemaBarCode;
    }

    @Override
    public final int contentHash()
    {
        // Starts from the rectangle-level content hash, so the page area counts toward the result.
        final int superHash = super.contentHash();
        final int prime = 31;
        int result = superHash;
        result = prime * result + ExamUtils.hashBoolean(this.inputSchemaBarCode);
        result = prime * result + this.length;
        // The value's hash is scaled down before being added.
        final int priminess = 10;
        // Worked example: a value hash of 12345 adds 1234 after integer division by priminess; a
        // negative hash rounds toward zero, and a null value adds 0.
        result = prime * result + (this.value == null ? 0 : this.value.hashCode()/priminess);
        return result;
    }

    @Override
    public final int hashCode()
    {
        final int superHash = super.hashCode();
        final int prime = 31;
        int result = superHash;
        // Uses the standard Boolean hash values here, unlike contentHash, which goes through
        // ExamUtils.hashBoolean.
        result = prime * result + (this.inputSchemaBarCode ? 1231 : 1237);
        result = prime * result + this.length;
        result = prime * result + (this.value == null ? 0 : this.value.hashCode());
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
        // The fields held by RectInputElement are compared by its equals before the fields of this
        // class.
        if (!super.equals(obj)) 
        {
            return false;
        }
        // Guards the cast; any object that is not a BarCodeInput is unequal.
        if (!(obj instanceof BarCodeInput))
        {
            return false;
        }
        final BarCodeInput other = (BarCodeInput) obj;
        if (this.inputSchemaBarCode != other.inputSchemaBarCode)
        {
            return false;
        }
        if (this.length != other.length)
        {
            return false;
        }
        // BigInteger equality is by numeric value; a null value equals only another null value.
        if (this.value == null)
        {
            if (other.value != null)
            {
                return false;
            }
        }
        else if (!this.value.equals(other.value))
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        return "BarCodeInput [len=" 
            + this.length
            + ", value="
            + this.value
            + ", isInputSchemaBarCode="
            + this.inputSchemaBarCode
            + ", " 
            + super.toString()
            + "]";
    }
}

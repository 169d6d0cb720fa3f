/*
 * Wraps one or more lines of text as an input value. contentHash hands the array to
 * ExamUtils.hashStrings, while hashCode, equals and toString work element by element through
 * java.util.Arrays, so equal line arrays give equal instances.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Arrays;

/**
 * Input from an array of one or more lines of text.
 */
public final class TextInput implements InputValue
{
    /**
     * The lines of text.
     */
    private final String[] values;

    public TextInput(
        final String[] theValues)
    {
        // The array is stored as given, not copied, so later changes by the caller show through.
        this.values = theValues;
    }

    public final String[] getValues()
    {
        return this.values;
    }

    @Override
    public final int contentHash()
    {
        final int hash = ExamUtils.hashStrings(this.values);
        return hash;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(this.values);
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
        if (!(obj instanceof TextInput))
        {
            return false;
        }
        final TextInput other = (TextInput) obj;
        if (!Arrays.equals(this.values, other.values))
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        // A null array prints as the word null.
        return Arrays.toString(this.values);
    }
}

/*
 * Holds a total and a size that are derived once, in the constructor, from the given maximum
 * indices and cannot change afterwards.
 */
package com.altevik.testgrader.newpdf.barcode;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public final class NumberingSequence
{
    private final BigInteger total;
    private final int[] indices;
    private final int size;

    public NumberingSequence(List<BarCodeBoxCandidate> elements, int[] maxIndices)
    {
        List<BarCodeBoxCandidate> numberingElements = new ArrayList<>(elements);
        int[] maxes = ArrayUtils.clone(maxIndices);
        // Indices come from ExamUtils.mapDigits applied to maxIndices, and both total and size are
        // computed from those mapped indices rather than from the raw array.
        this.indices = ExamUtils.mapDigits(maxIndices);
        this.total = ExamUtils.fromDigits(this.indices);
        this.size = ExamUtils.percentAnswered(this.indices);
    }

    public final BigInteger getTotal()
    {
        return this.total;
    }

    public final int getSize()
    {
        return this.size;
    }
}

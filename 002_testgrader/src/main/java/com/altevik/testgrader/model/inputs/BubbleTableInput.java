/*
 * Describes a table of answer bubbles by its question numbers and two rectangles, an inner and an
 * outer one. contentHash mixes ExamUtils hashes of the rectangles and question numbers for
 * matching by content, while hashCode and equals use the rectangles' own hashes and element-wise
 * array comparison. toString relies on the describing helpers of ExamUtils and RectangleUtils. It
 * implements only InputValue, so it carries no page or type.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * An input element for a bubble table on an answer sheet.
 */
public final class BubbleTableInput implements InputValue
{
    private final QuestionNumber[] questionNums;
    private final Rectangle2D innerBounds;
    private final Rectangle2D outerBounds;

    public BubbleTableInput(
        final QuestionNumber[] theQuestionNums,
        final Rectangle2D theInnerBounds,
        final Rectangle2D theOuterBounds)
    {
        // The array and rectangles are stored as given; later changes by the caller show through
        // the getters, the hashes and equality.
        this.questionNums = theQuestionNums;
        this.innerBounds = theInnerBounds;
        this.outerBounds = theOuterBounds;
    }

    public final QuestionNumber[] getQuestionNums()
    {
        return this.questionNums;
    }

    public final Rectangle2D getInnerBounds()
    {
        return this.innerBounds;
    }

    public final Rectangle2D getOuterBounds()
    {
        return this.outerBounds;
    }

    @Override
    public final int contentHash()
    {
        final int prime = 31;

        int result = 1;
        result = prime * result + ExamUtils.hashRect(this.innerBounds);
        result = prime * result + ExamUtils.hashRect(this.outerBounds);
        // The question numbers are mixed in last, with the whole array handed to
        // ExamUtils.hashInputValues.
        result = prime * result + ExamUtils.hashInputValues(this.questionNums);

        return result;
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;

        int result = 1;
        // A null rectangle contributes 0, matching the null checks in equals.
        result = prime * result + ((this.innerBounds == null) ? 0 : this.innerBounds.hashCode());
        result = prime * result + ((this.outerBounds == null) ? 0 : this.outerBounds.hashCode());
        result = prime * result + Arrays.hashCode(this.questionNums);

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
        // Uses instanceof rather than a class test; since the class is final the result is the
        // same.
        if (!(obj instanceof BubbleTableInput))
        {
            return false;
        }
        final BubbleTableInput other = (BubbleTableInput) obj;
        if (this.innerBounds == null)
        {
            if (other.innerBounds != null)
            {
                return false;
            }
        }
        else if (!this.innerBounds.equals(other.innerBounds))
        {
            return false;
        }
        if (this.outerBounds == null)
        {
            if (other.outerBounds != null)
            {
                return false;
            }
        }
        else if (!this.outerBounds.equals(other.outerBounds))
        {
            return false;
        }
        // Element-wise comparison; two null arrays are equal, while a null and a non-null array
        // are not.
        if (!Arrays.equals(this.questionNums, other.questionNums))
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        return "BubbleTableInput [questionNums="
            + ExamUtils.describeQuestionNumbers(this.questionNums)
            + ", innerBounds="
            + RectangleUtils.describeRect(this.innerBounds)
            + ", outerBounds="
            + RectangleUtils.describeRect(this.outerBounds)
            + "]";
    }
}

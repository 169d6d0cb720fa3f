/*
 * Gathers the question numbers and the inner and outer rectangles for a BubbleTableInput through
 * chainable setters. Any field never set is passed on as null.
 */
package com.altevik.testgrader.model.inputs;

import java.awt.geom.Rectangle2D;

public final class BubbleTableInputBuilder
{
    private QuestionNumber[] questionNums;
    private Rectangle2D innerBounds;
    private Rectangle2D outerBounds;

    public final BubbleTableInputBuilder setQuestionNums(
        final QuestionNumber[] newQuestionNums)
    {
        this.questionNums = newQuestionNums;
        return this;
    }

    public final BubbleTableInputBuilder setInnerBounds(
        final Rectangle2D newInnerBounds)
    {
        this.innerBounds = newInnerBounds;
        return this;
    }

    public final BubbleTableInputBuilder setOuterBounds(
        final Rectangle2D newOuterBounds)
    {
        this.outerBounds = newOuterBounds;
        return this;
    }

    /**
     * Every call makes a new input, but all of them share the same array and rectangle objects.
     */
    public final BubbleTableInput build()
    {
        final BubbleTableInput created = new BubbleTableInput(
            this.questionNums,
            this.innerBounds,
            this.outerBounds);

        return created;
    }
}

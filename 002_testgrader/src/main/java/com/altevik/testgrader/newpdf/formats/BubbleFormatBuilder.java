/*
 * Collects bubble settings and turns them into a BubbleFormat. The defaults are a 3.25pt radius, a
 * 0.75pt solid line in the default color, and no fill.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.BorderBuilder;
import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.score.ExamUtils;

public final class BubbleFormatBuilder implements IFormatBuilder {
    private Length radius;
    private BorderBuilder lineStyleBuilder;
    private Color2 fill;

    public BubbleFormatBuilder() {
        super();
        radius = ExamUtils.pointsLength(3.25d);
        lineStyleBuilder = new BorderBuilder().thicknessPt(.75).style(BorderStyle2.Solid).color(Color2.DEFAULT);
        fill = null;
    }

    public BubbleFormatBuilder(BubbleFormat source) {
        super();
        radius = source.getRadius().copy();
        lineStyleBuilder = source.getLineStyle().toBorderBuilder();
        fill = source.getFill();
    }

    /**
     * Non-positive values are ignored and the previous radius stays; the Length overload has no
     * such check.
     */
    public BubbleFormatBuilder radius(float radius) {
        if (radius <= 0) return this;
        return radius(ExamUtils.pointsLength(radius));
    }

    public BubbleFormatBuilder radius(Length radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Returns the live builder, so edits through it affect the next build. A line that is not
     * solid or is thinner than 0.75pt makes build fail.
     */
    public BorderBuilder getLineStyleBuilder() {
        return lineStyleBuilder;
    }

    public BubbleFormatBuilder fill(Color2 fill) {
        this.fill = fill;
        return this;
    }

    @Override
    public BubbleFormat build() {
        return new BubbleFormat(radius, lineStyleBuilder.build(), fill);
    }

    /**
     * Returns a builder with the defaults, not a copy of this one.
     */
    @Override
    public IFormatBuilder newBuilder() {
        return new BubbleFormatBuilder();
    }

}

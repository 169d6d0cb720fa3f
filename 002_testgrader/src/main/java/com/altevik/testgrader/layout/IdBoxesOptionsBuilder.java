/*
 * Builds ImmutableIdBoxesOptions from millimetre defaults converted to points. Only the box width
 * can be changed, either from an IdBoxFormat or through withBoxWidth.
 */
package com.altevik.testgrader.layout;

import com.altevik.testgrader.newpdf.formats.IdBoxFormat;

public final class IdBoxesOptionsBuilder {
    // millimetres converted to points
    private double boxWidth = 7.5 * 2.834645669291339;
    private double rightMargin = 1.25 * 2.834645669291339;
    private double doubleLineWidth = 0.25 * 2.834645669291339;

    public IdBoxesOptionsBuilder() {
    }

    public IdBoxesOptionsBuilder(IdBoxFormat format) {
        if (format != null) {
            this.boxWidth = (float) format.getWidth().getValue();
        }
    }

    public final IdBoxesOptionsBuilder withBoxWidth(double boxWidth) {
        this.boxWidth = boxWidth;
        return this;
    }

    public final ImmutableIdBoxesOptions build() {
        return new ImmutableIdBoxesOptions(boxWidth, rightMargin, doubleLineWidth);
    }
}

/*
 * Builds IdBoxFormat values, starting either from fixed defaults or from an existing format.
 * Setters store values in the shared TitleFormatBuilder state. build() assembles a new format from
 * that state and, if an owner was set, binds it, which merges the owner's font and rebinds the
 * length to the owner.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;

public final class IdBoxFormatBuilder extends TitleFormatBuilder {

    public IdBoxFormatBuilder() {
        // Defaults are Times bold italic at size 11, a fixed RGB color and a 7.5 mm width; stretch
        // options start at all zero through the superclass constructor.
        this.fontFormatBuilder = new FontFormatBuilder()
                .fontName(FontFamily.Times)
                .fontStyle(FontStyle.BOLD_ITALIC)
                .fontSize(11d);
        this.color = Color2.ofRgb(44, 83, 158);
        this.length = ExamUtils.mmLength(7.5);
    }

    public IdBoxFormatBuilder(final IdBoxFormat format) {
        super(format);
    }

    /**
     * Stores the given Length object itself; build() makes the copy.
     */
    public final IdBoxFormatBuilder width(Length width) {
        setLength(width);
        return this;
    }

    public final IdBoxFormatBuilder color(final Color2 color) {
        setColor(color);
        return this;
    }

    public final IdBoxFormatBuilder ownerFormat(Format format) {
        setOwnerFormat(format);
        return this;
    }

    @Override
    public final IdBoxFormat build() {
        // Each format gets its own copy of the length, so binding it to an owner reaches neither
        // this builder nor formats built earlier.
        IdBoxFormat format = new IdBoxFormat(fontFormatBuilder.build(),
                color, length.copy(), stretchOptionsBuilder.build());

        updateOwnerFormat(format);

        return format;
    }

    @Override
    public final IFormatBuilder newBuilder() {
        // Returns a builder with default values, not a copy of this builder's state.
        return new IdBoxFormatBuilder();
    }

}

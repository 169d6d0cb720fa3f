/*
 * Builds RowTitleFormat values from defaults or from an existing format, using the shared
 * TitleFormatBuilder state. build() wraps the current font, color, a copy of the length and the
 * stretch options, then binds the owner format if one was set.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;

public final class RowTitleFormatBuilder extends TitleFormatBuilder {

    public RowTitleFormatBuilder() {
        // Defaults are Helvetica italic at size 8 and a 30-point width; no color is set here, so
        // color stays null until color() is called.
        this.fontFormatBuilder = new FontFormatBuilder()
                .fontName(FontFamily.Helvetica)
                .fontStyle(FontStyle.ITALIC)
                .fontSize(8d);
        this.length = ExamUtils.pointsLength(30.0);
    }

    public RowTitleFormatBuilder(final RowTitleFormat format) {
        super(format);
    }

    public final RowTitleFormatBuilder color(final Color2 color) {
        setColor(color);
        return this;
    }

    public final RowTitleFormatBuilder width(Length width) {
        // Keeps the caller's Length object; the copy happens in build().
        setLength(width);
        return this;
    }

    public final RowTitleFormatBuilder ownerFormat(Format ownerFormat) {
        setOwnerFormat(ownerFormat);
        return this;
    }

    @Override
    public final RowTitleFormat build() {
        // length is passed as a copy, so the owner binding below does not rebind this builder's
        // length or that of formats built earlier.
        RowTitleFormat bubbleFormat = new RowTitleFormat(fontFormatBuilder.build(), color, length.copy(), stretchOptionsBuilder.build());

        updateOwnerFormat(bubbleFormat);

        return bubbleFormat;
    }

    @Override
    public final IFormatBuilder newBuilder() {
        // Returns a fresh default builder and ignores this builder's values.
        return new RowTitleFormatBuilder();
    }

}

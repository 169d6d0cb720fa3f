/*
 * Builder for column title formats, with defaults of 8pt italic Helvetica and a 17.25pt height.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;

public final class ColTitleFormatBuilder extends TitleFormatBuilder {

    public ColTitleFormatBuilder() {
        super();
        fontFormatBuilder = new FontFormatBuilder().fontName(FontFamily.Helvetica).fontStyle(FontStyle.ITALIC).fontSize(8.0);
        length = ExamUtils.pointsLength(17.25);
    }

    /**
     * Every field comes from the TitleFormatBuilder copy constructor.
     */
    public ColTitleFormatBuilder(ColTitleFormat source) {
        super(source);
    }


    public ColTitleFormatBuilder color(Color2 c) {
        setColor(c);
        return this;
    }

    public ColTitleFormatBuilder height(Length height) {
        setLength(height);
        return this;
    }

    public ColTitleFormatBuilder ownerFormat(Format format) {
        setOwnerFormat(format);
        return this;
    }

    @Override
    public ColTitleFormat build() {
        // The height is copied, so later edits to the builder's Length do not reach the built
        // format. The result is then passed to the inherited updateOwnerFormat before being
        // returned.
        ColTitleFormat result = new ColTitleFormat(fontFormatBuilder.build(), color, length.copy());
        updateOwnerFormat(result);
        return result;
    }

    /**
     * A fresh default builder, not a copy of this one.
     */
    @Override
    public IFormatBuilder newBuilder() {
        return new ColTitleFormatBuilder();
    }


}

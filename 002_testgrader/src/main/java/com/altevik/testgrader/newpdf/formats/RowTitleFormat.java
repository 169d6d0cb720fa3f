/*
 * Title format whose width is the inherited length; getBuilder returns a RowTitleFormatBuilder
 * seeded from this format, so callers can build a changed copy.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.Length;

public class RowTitleFormat extends TitleFormat {

    public RowTitleFormat(FontFormat fontFormat, Color2 color, Length length, StretchOption stretchOption) {
        super(fontFormat, color, length, stretchOption);
    }

    public Length getWidth() {
        return getLength();
    }

    public RowTitleFormatBuilder getBuilder() {
        return new RowTitleFormatBuilder(this);
    }

}

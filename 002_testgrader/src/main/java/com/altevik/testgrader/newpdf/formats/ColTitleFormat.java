/*
 * Column title format that keeps its height as the inherited length and passes null for the last
 * TitleFormat argument; getBuilder gives a builder seeded from it.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.Length;

public class ColTitleFormat extends TitleFormat {

    public ColTitleFormat(FontFormat fontFormat, Color2 color, Length height) {
        super(fontFormat, color, height, null);
    }

    public Length getHeight() {
        return getLength();
    }

    public ColTitleFormatBuilder getBuilder() {
        return new ColTitleFormatBuilder(this);
    }

}

/*
 * Shared state and helpers for the title format builders. Subclasses fill in font, color and
 * length defaults and call updateOwnerFormat from build(), while the copy constructor seeds every
 * field from an existing TitleFormat.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Length;

public abstract class TitleFormatBuilder implements IFormatBuilder {

    protected FontFormatBuilder fontFormatBuilder;
    protected Color2 color;
    protected Length length;
    protected StretchOptionsBuilder stretchOptionsBuilder;

    private Format ownerFormat;

    public TitleFormatBuilder() {
        this.stretchOptionsBuilder = new StretchOptionsBuilder();
    }

    protected TitleFormatBuilder(TitleFormat format) {
        this.fontFormatBuilder = format.getFontFormat().toBuilder();
        this.color = format.getColor();
        // The length is copied rather than shared with the source format, while color is shared as
        // is.
        this.length = format.getLength().copy();
        // A format without stretch options gets an all-zero builder.
        this.stretchOptionsBuilder = format.getStretchOption() == null ? new StretchOptionsBuilder() : format.getStretchOption().toBuilder();
        this.ownerFormat = format.getOwnerFormat();
    }

    /**
     * Returns the live builder, so font edits made through it apply to the next build().
     */
    public FontFormatBuilder getFontFormatBuilder() {
        return fontFormatBuilder;
    }

    public void setColor(Color2 color) {
        this.color = color;
    }

    protected void setLength(final Length length) {
        this.length = length;
    }

    public StretchOptionsBuilder getStretchOptionsBuilder() {
        return stretchOptionsBuilder;
    }

    protected void setOwnerFormat(final Format ownerFormat) {
        this.ownerFormat = ownerFormat;
    }

    /**
     * Without an owner the built format keeps its own font and unbound length.
     */
    protected void updateOwnerFormat(TitleFormat format) {
        if (ownerFormat != null) {
            format.setOwnerFormat(ownerFormat);
        }
    }

}

/*
 * Holds the display settings of a title element: font, color, a length, stretch options and an
 * optional owner format. The TitleFormatBuilder subclasses create instances and may bind an owner
 * right after construction through setOwnerFormat. Binding replaces the font with one inherited
 * from the owner's font and points the length at the owner. The font and length a caller sees
 * therefore depend on whether an owner was set.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.pdfcontent.TextStyle;

public class TitleFormat implements OwnedFormat {

    private FontFormat fontFormat;
    private Color2 color;
    private Length length;
    /**
     * stretchOption is fixed, while the font and the length's bound format change when an owner is
     * set.
     */
    private final StretchOption stretchOption;

    private Format ownerFormat;

    protected TitleFormat(FontFormat fontFormat, Color2 color, Length length, StretchOption stretchOption) {
        super();
        this.fontFormat = fontFormat;
        this.color = color;
        this.length = length;
        this.stretchOption = stretchOption;
    }

    @Override
    public FontFormat getFontFormat() {
        return fontFormat;
    }

    /**
     * Combines the current font, which may be inherited from the owner, with this format's color
     * into a TextStyle.
     */
    public TextStyle getFontInfo() {
        return fontFormat.toTextStyle(color);
    }

    public Color2 getColor() {
        return color;
    }

    /**
     * Protected; subclasses expose it under their own name, such as getWidth.
     */
    protected Length getLength() {
        return length;
    }

    public StretchOption getStretchOption() {
        return stretchOption;
    }

    public Format getOwnerFormat() {
        return ownerFormat;
    }

    @Override
    public void setOwnerFormat(final Format ownerFormat) {
        this.ownerFormat = ownerFormat;
        this.fontFormat = FontFormat.inherit(ownerFormat.getFontFormat(), fontFormat);
        length.setFormat(ownerFormat);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((color == null) ? 0 : color.hashCode());
        result = prime * result
                + ((fontFormat == null) ? 0 : fontFormat.hashCode());
        result = prime * result + ((length == null) ? 0 : length.hashCode());
        result = prime * result
                + ((ownerFormat == null) ? 0 : ownerFormat.hashCode());
        result = prime * result
                + ((stretchOption == null) ? 0 : stretchOption.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof accepts any subclass, and IdBoxFormat and RowTitleFormat add no fields, so
        // instances of the two with equal fields compare equal.
        if (!(obj instanceof TitleFormat))
            return false;
        TitleFormat other = (TitleFormat) obj;
        if (color == null) {
            if (other.color != null)
                return false;
        } else if (!color.equals(other.color))
            return false;
        if (fontFormat == null) {
            if (other.fontFormat != null)
                return false;
        } else if (!fontFormat.equals(other.fontFormat))
            return false;
        if (length == null) {
            if (other.length != null)
                return false;
        } else if (!length.equals(other.length))
            return false;
        if (ownerFormat == null) {
            if (other.ownerFormat != null)
                return false;
        } else if (!ownerFormat.equals(other.ownerFormat))
            return false;
        if (stretchOption == null) {
            if (other.stretchOption != null)
                return false;
        } else if (!stretchOption.equals(other.stretchOption))
            return false;
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("TitleFormat [font=");
        builder.append(fontFormat);
        builder.append(", color=");
        builder.append(color);
        builder.append(", length=");
        builder.append(length);
        builder.append(", stretchOption=");
        builder.append(stretchOption);
        builder.append(", ownerFormat=");
        builder.append(ownerFormat);
        builder.append("]");
        return builder.toString();
    }

}

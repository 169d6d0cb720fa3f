/*
 * Holds the look of an answer bubble: its radius, its outline and an optional fill. The
 * constructor rejects any outline that is not solid or is thinner than 0.75pt, so every instance
 * keeps that rule. Attaching an owner format passes it on to the radius and supplies the font
 * format. Equality ignores the owner.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Border;
import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.parse.SpecException;

import lombok.SneakyThrows;

public class BubbleFormat implements OwnedFormat {
    private final Length radius;
    private final Border lineStyle;
    private final Color2 fill;
    private Format ownerFormat;

    /**
     * The SpecException is thrown undeclared. Example: a solid 0.5pt line is rejected, while a
     * solid 0.75pt line is accepted. lineStyle must be non-null because its style is read first.
     */
    @SneakyThrows
    public BubbleFormat(final Length radius, final Border lineStyle, final Color2 fill) {
        super();
        if (!lineStyle.getStyle().equals(BorderStyle2.Solid))
            throw new SpecException("Bubble circles must be drawn with a solid line only.", null);
        if (lineStyle.getThickness() < 0.75)
            throw new SpecException("Bubble circles must be drawn with a solid line "
                            + " with thickness of .75pt or higher.", null);
        this.radius = radius;
        this.lineStyle = lineStyle;
        this.fill = fill;
    }

    public Length getRadius() {
        return radius;
    }

    public Border getLineStyle() {
        return lineStyle;
    }

    public Color2 getFill() {
        return fill;
    }

    public Format getOwnerFormat() {
        return ownerFormat;
    }
    @Override
    public void setOwnerFormat(Format ownerFormat) {
        // This also calls setFormat on the radius, so the radius must be non-null once an owner is
        // attached.
        this.ownerFormat = ownerFormat;
        radius.setFormat(ownerFormat);
    }
    @Override
    public FontFormat getFontFormat() {
        // Returns null until an owner has been set.
        if (ownerFormat == null)
            return null;
        return ownerFormat.getFontFormat();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equals use only fill, line style and radius, so bubbles that differ only in
        // owner compare equal.
        result = prime * result + ((fill == null) ? 0 : fill.hashCode());
        result = prime * result + ((lineStyle == null) ? 0 : lineStyle.hashCode());
        result = prime * result + ((radius == null) ? 0 : radius.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof BubbleFormat))
            return false;
        BubbleFormat other = (BubbleFormat) obj;
        if (fill == null) {
            if (other.fill != null)
                return false;
        } else if (!fill.equals(other.fill))
            return false;
        if (lineStyle == null) {
            if (other.lineStyle != null)
                return false;
        } else if (!lineStyle.equals(other.lineStyle))
            return false;
        if (radius == null) {
            if (other.radius != null)
                return false;
        } else if (!radius.equals(other.radius))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BubbleFormat [radius=" + radius + ", lineStyle=" + lineStyle + ", fill=" + fill + "]";
    }

}

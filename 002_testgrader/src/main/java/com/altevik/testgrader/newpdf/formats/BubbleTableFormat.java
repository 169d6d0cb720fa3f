/*
 * Describes how bubble tables are laid out: spacing between bubbles, the margin around them, inner
 * and outer border lines, minimum space between tables, a preferred table count and a stretch
 * option. Every value is fixed at construction except the owner format. Setting the owner passes
 * it on to the spacing, margin and minimum-gap values, and the font format is then read from the
 * owner.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.Border;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.format.Margin;

public class BubbleTableFormat implements OwnedFormat {
    final private Length spaceBetweenBubbles;
    final private Margin marginAroundBubbles;

    final private Border innerLine;
    final private Border outerLine;

    final private Length minSpaceBetweenTables;
    //when 0 or less, user did not specify num tables in a group (adaptively choose it), otherwise specified a specific num of tables
    private final int preferNumTables;
    private final StretchOption stretchOption;

    private Format ownerFormat;

    /**
     * Values are stored as given. A preferredNumTables of zero or below is kept, and
     * isPreferNumTablesSpecified reads it as unset.
     */
    public BubbleTableFormat(Length spaceBetweenBubbles, Margin marginAroundBubbles, Border innerLine,
                    Border outerLine, Length minSpaceBetweenTables, int preferredNumTables, final StretchOption stretchOption) {
        super();
        this.spaceBetweenBubbles = spaceBetweenBubbles;
        this.marginAroundBubbles = marginAroundBubbles;
        this.innerLine = innerLine;
        this.outerLine = outerLine;
        this.minSpaceBetweenTables = minSpaceBetweenTables;
        this.preferNumTables = preferredNumTables;
        this.stretchOption = stretchOption;
    }

    public Length getSpaceBetweenBubbles() {
        return spaceBetweenBubbles;
    }

    public Margin getMarginAroundBubbles() {
        return marginAroundBubbles;
    }

    public Border getInnerLine() {
        return innerLine;
    }

    public Border getOuterLine() {
        return outerLine;
    }

    public Length getMinSpaceBetweenTables() {
        return minSpaceBetweenTables;
    }

    public int getPreferNumTables() {
        return this.preferNumTables;
    }
    /**
     * Example: -1 or 0 gives false, 3 gives true.
     */
    public boolean isPreferNumTablesSpecified() {
        return preferNumTables > 0;
    }

    public StretchOption getStretchOption() {
        return stretchOption;
    }

    public Format getOwnerFormat() {
        return ownerFormat;
    }
    @Override
    public void setOwnerFormat(Format ownerFormat) {
        this.ownerFormat = ownerFormat;
        spaceBetweenBubbles.setFormat(ownerFormat);
        marginAroundBubbles.setFormat(ownerFormat);
        minSpaceBetweenTables.setFormat(ownerFormat);
    }

    @Override
    public FontFormat getFontFormat() {
        // Null until an owner is attached.
        if (ownerFormat == null)
            return null;
        return ownerFormat.getFontFormat();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BubbleTableFormat [spaceBetweenBubbles=");
        sb.append(spaceBetweenBubbles);
        sb.append(", marginAroundBubbles=");
        sb.append(marginAroundBubbles);
        sb.append(", innerLine=");
        sb.append(innerLine);
        sb.append(", outerLine=");
        sb.append(outerLine);
        sb.append(", minSpaceBetweenTables=");
        sb.append(minSpaceBetweenTables);
        sb.append(", preferredNumTables=");
        sb.append(preferNumTables);
        sb.append(", stretchOption=");
        sb.append(stretchOption);
        sb.append("]");
        return sb.toString();
    }


}

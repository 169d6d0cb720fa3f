/*
 * Holds one styled text run with its font size and font bounding box, and derives the vertical
 * metrics used for line layout. ParagraphRenderer takes one measure per line through
 * ExamUtils.widestMeasure, lowers y by ascent() between lines and sets the baseline at descent()
 * below the line top. TextUnit scales its widths by fontSize(). totalWidth starts at zero until
 * setTotalWidth is called.
 */
package com.altevik.testgrader.newpdf.format;

import java.awt.geom.Rectangle2D;

/**
 * 一串文本，携带字号、行宽信息
 */
public final class TextMeasure {
    private final StyledText2 text;
    private final double fontSize;
    private final double ascent;
    private final double descent;
    private final Rectangle2D fontBoundingBox;
    private int totalWidth;

    public TextMeasure(StyledText2 text, double fontSize, double ascent, double descent, Rectangle2D fontBoundingBox) {
        super();
        this.text = text;
        this.fontSize = fontSize;
        this.ascent = ascent;
        this.descent = descent;
        this.fontBoundingBox = fontBoundingBox;
    }

    public final StyledText2 text() {
        return text;
    }

    public final double fontSize() {
        return fontSize;
    }

    public final int getWidth() {
        return totalWidth;
    }

    public final void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    /**
     * Line advance in points: box height times font size times the format's line spacing, over
     * 1000 glyph units. Example: height 1100, size 12 and spacing 1.2 give 1100*12*1.2/1000 =
     * 15.84. Text and its format must be non-null.
     */
    public final double ascent() {
        return fontBoundingBox.getHeight() * fontSize * text.format().getLineSpacing() / 1000.0;
    }

    /**
     * Uses the top of the box rather than its height: maxY 900 at size 12 gives 12*900/1000 = 10.8
     * points. Line spacing plays no part here.
     */
    public final double descent() {
        return fontSize * fontBoundingBox.getMaxY() / 1000.0;
    }

    @Override
    public final int hashCode() {
        // Covers all six fields, including the settable totalWidth, so setTotalWidth changes the
        // hash code of a measure already placed in a hash-based collection.
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(ascent);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(descent);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((fontBoundingBox == null) ? 0 : fontBoundingBox.hashCode());
        temp = Double.doubleToLongBits(fontSize);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + totalWidth;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        // Doubles compare by their bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
        // TextUnit equality depends on this method.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TextMeasure other = (TextMeasure) obj;
        if (Double.doubleToLongBits(ascent) != Double.doubleToLongBits(other.ascent)) {
            return false;
        }
        if (Double.doubleToLongBits(descent) != Double.doubleToLongBits(other.descent)) {
            return false;
        }
        if (fontBoundingBox == null) {
            if (other.fontBoundingBox != null) {
                return false;
            }
        } else if (!fontBoundingBox.equals(other.fontBoundingBox)) {
            return false;
        }
        if (Double.doubleToLongBits(fontSize) != Double.doubleToLongBits(other.fontSize)) {
            return false;
        }
        if (text == null) {
            if (other.text != null) {
                return false;
            }
        } else if (!text.equals(other.text)) {
            return false;
        }
        if (totalWidth != other.totalWidth) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TextMeasure [text=");
        b.append(text);
        b.append(", fontSize=");
        b.append(fontSize);
        b.append(", ascent=");
        b.append(ascent);
        b.append(", descent=");
        b.append(descent);
        b.append(", fontBB=");
        b.append(fontBoundingBox);
        b.append(", totalWidth=");
        b.append(totalWidth);
        b.append("]");
        return b.toString();
    }
}

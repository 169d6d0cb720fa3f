/*
 * A slice of a TextUnit's text, addressed by absolute position: start uses the same coordinates as
 * the unit's own position, and length counts characters. Segments can be clipped with intersect
 * and turned back into text units. The original unit is reused when the slice covers all of it.
 */
package com.altevik.testgrader.newpdf.score;

import com.google.common.collect.Range;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.StyledText2;
import com.altevik.testgrader.newpdf.format.TextMeasure;
import com.altevik.testgrader.newpdf.format.TextUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.font.PDFont;

final class TextSegment
{
    private final TextUnit textUnit;
    private final int start;
    private final int length;

    public TextSegment(TextUnit textUu, int startIndex, int length)
    {
        this.textUnit = textUu;
        this.start = startIndex;
        this.length = length;
    }

    public final boolean containsPosition(int position)
    {
        return start <= position &&
               position < this.start + this.length;
    }

    /**
     * Works on half-open ranges. For a segment [5,15): clipped to [8,20) it gives start 8 and
     * length 7; clipped to [0,20) it returns itself; clipped to [15,20) the ranges only touch, so
     * null results. segStart must not exceed segEnd.
     */
    public final TextSegment intersect(int segStart, int segEnd)
    {
        Range<Integer> r1 = Range.closedOpen(segStart, segEnd);
        Range<Integer> r2 = Range.closedOpen(this.start, this.start + this.length);
        
        if (r1.encloses(r2)) {
            return this;
        }
        
        if (!r1.isConnected(r2)) {
            return null;
        }

        Range<Integer> interRange;
        if ((interRange = r1.intersection(r2)).isEmpty()) {
            return null;
        }

        return new TextSegment(this.textUnit,
                interRange.lowerEndpoint(), 
                interRange.upperEndpoint() - interRange.lowerEndpoint()
        );
    }

    public final TextUnit toUnit()
    {
        if (coversWholeUnit()) {
            return textUnit;
        }

        String str = getText();
        // The width is the measured width truncated to int, and StringUtils.isWhitespace treats an
        // empty string as whitespace.
        return new TextUnit(
                textUnit.measure(),
                str,
                this.start,
                (int) measureWidth(),
                StringUtils.isWhitespace(str),
                textUnit.kind()
        );
    }

    public final TextUnit toNormalizedUnit()
    {
        // Always builds a new unit, and the width is measured on the text before mirrorText is
        // applied.
        String r = getText();
        r = ExamUtils.mirrorText(r);
        return new TextUnit(
                textUnit.measure(), 
                r,
                start,
                (int) measureWidth(),
                StringUtils.isWhitespace(r),
                textUnit.kind()
        );
    }

    private String getText()
    {
        // Converts the absolute start to an offset in the unit text. For example, a unit at 100
        // with text "Hello world" and a segment at 106 of length 5 gives "world". The slice must
        // lie inside the text, or substring throws.
        int start = this.start - textUnit.position();
        return textUnit.text().substring(
                start,
                start + this.length
        );
    }

    private boolean coversWholeUnit()
    {
        return this.start == textUnit.position() &&
               this.length == textUnit.text().length();
    }

    private float measureWidth()
    {
        if (coversWholeUnit()) {
            return textUnit.width();
        }

        // A partial slice is measured again with the unit's font, because the stored width belongs
        // to the whole text.
        TextMeasure measure = textUnit.measure();
        String substring = getText();
        StyledText2 styledText = measure.text();
        FontFormat fontFormat = styledText.format().getFontFormat();
        PDFont font = ExamUtils.fontOf(fontFormat);
        return ExamUtils.measureText(font, substring);
    }

    public final int getStart()
    {
      return this.start;
    }

    @Override
    public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("Segment [textUnit=").
         append(this.textUnit).
         append(", start=").
         append(this.start).
         append(", len=").
         append(this.length).
         append("]");
    return sb.toString();
  }
}

/*
 * Represents one laid-out piece of a line: its text, the TextMeasure it came from, a position, an
 * integer width in thousandths of the font size, a whitespace flag and an optional kind.
 * ParagraphRenderer reads widthPt to advance and justify, isWhitespace to choose which units
 * stretch, and isTab to break text runs and move the text matrix.
 */
package com.altevik.testgrader.newpdf.format;

import org.apache.commons.lang3.StringUtils;

/**
 * 一串文本，TextUnit的最小单位
 */
public final class TextUnit {
    private final TextMeasure measure;
    private final String text;
    private final int position;
    private final int width;
    private final boolean whitespace;
    private final Kind kind;

    public TextUnit(TextMeasure measure, String str, int position, int len) {
        // Derives whitespace from StringUtils.isWhitespace on str and leaves kind null, so units
        // built this way are never tabs.
        this(measure, str, position, len, StringUtils.isWhitespace(str), null);
    }

    public TextUnit(TextMeasure measure, String str, int position, int len, boolean whitespace, Kind kind) {
        this.measure = measure;
        this.text = str;
        this.position = position;
        this.width = len;
        this.whitespace = whitespace;
        this.kind = kind;
    }

    public final int width() {
        return width;
    }

    public final double widthPt() {
        // Converts thousandths of the font size to points: width 500 at font size 12 gives
        // 500*12/1000 = 6.0 points. measure must be non-null.
        return width * measure.fontSize() / 1000.0;
    }

    public final TextMeasure measure() {
        return measure;
    }

    public final String text() {
        return text;
    }

    public final int position() {
        return position;
    }

    public final boolean isWhitespace() {
        return whitespace;
    }

    public final Kind kind() {
        return kind;
    }

    public final boolean isTab() {
        // False for a null kind; Tab is the only Kind constant.
        return (kind == Kind.Tab);
    }

    @Override
    public final int hashCode() {
        // Hashes all six fields; 1231 and 1237 are the constants Boolean.hashCode uses for true
        // and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + (whitespace ? 1231 : 1237);
        result = prime * result + position;
        result = prime * result + ((kind == null) ? 0 : kind.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + ((measure == null) ? 0 : measure.hashCode());
        result = prime * result + width;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality also compares measure through TextMeasure.equals, so two units with identical
        // text can differ by font size or totalWidth.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TextUnit other = (TextUnit) obj;
        if (whitespace != other.whitespace) {
            return false;
        }
        if (position != other.position) {
            return false;
        }
        if (kind != other.kind) {
            return false;
        }
        if (text == null) {
            if (other.text != null) {
                return false;
            }
        } else if (!text.equals(other.text)) {
            return false;
        }
        if (measure == null) {
            if (other.measure != null) {
                return false;
            }
        } else if (!measure.equals(other.measure)) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TextUnitMeasure [str='");
        b.append(text);
        b.append("', pos=");
        b.append(position);
        b.append(", w=");
        b.append(width);
        b.append("]");
        return b.toString();
    }

    public enum Kind {
        Tab(0);

        Kind(int value) {
        }
    }
}

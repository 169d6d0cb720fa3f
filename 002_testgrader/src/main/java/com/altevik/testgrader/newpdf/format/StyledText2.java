/*
 * Couples a string with an optional Format, which is null when the one-argument constructor is
 * used. Equality and hash code cover both text and format. ParagraphRenderer, however, batches
 * units by reference to the same StyledText2 instance rather than by equals.
 */
package com.altevik.testgrader.newpdf.format;

/**
 * 携带格式的文本
 */
public final class StyledText2 {
    private final String text;
    /**
     * Not final because withFormat replaces it.
     */
    private Format format;

    public StyledText2(String str) {
        this(str, null);
    }

    public StyledText2(String str, Format format) {
        this.text = str;
        this.format = format;
    }

    public final String text() {
        return text;
    }

    public final Format format() {
        return format;
    }

    /**
     * Changes the format of this same instance and returns it, so every holder of the reference
     * sees the new format and the hash code changes. Do not call it on an instance stored in a
     * hash-based collection.
     */
    public final StyledText2 withFormat(Format format) {
        this.format = format;
        return this;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((format == null) ? 0 : format.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StyledText2 other = (StyledText2) obj;
        if (format == null) {
            if (other.format != null) {
                return false;
            }
        } else if (!format.equals(other.format)) {
            return false;
        }
        if (text == null) {
            if (other.text != null) {
                return false;
            }
        } else if (!text.equals(other.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Text [text=");
        b.append(text);
        b.append(", format=");
        b.append(format);
        b.append("]");
        return b.toString();
    }

}

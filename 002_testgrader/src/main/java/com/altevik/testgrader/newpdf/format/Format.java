/*
 * Holds one node of a cascading style tree: box metrics, font, colors, borders, alignment, shadow
 * and per-type sub-formats, each node linked to a parent Format. Margin and padding are copied and
 * bound to the new node at construction, so em values resolve against its font. Line spacing, font
 * format and text alignment are looked up through the parent chain on every call, while the text
 * color is resolved against ancestors once, in the constructor. inherit builds a child from a
 * parent and an override format, and typed formats are tied back to their owning Format.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.formats.OwnedFormat;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;

public final class Format {

    /**
     * Ancestor used for inherited lookups; null marks the root, where getters fall back to their
     * defaults.
     */
    private final Format parent;
    private final Margin margin;
    private final Margin padding;
    private final Length firstLineIndent;
    private final Double lineSpacing;
    private final FontFormat fontFormat;
    private final Color2 color;
    private final Color2 backgroundColor;
    private final Length minWidth;
    private final Borders borders;
    private final Alignment textAlign;
    private final Margin simpleBoxShadow;
    /**
     * Sub-formats keyed by name; this stays null rather than empty when there are none.
     */
    private Map<String, OwnedFormat> typedFormats = null;

    public Format(Format parent, Margin margin, Margin padding, Length firstLineIndent, Double lineSpacing, FontFormat fontFormat, Color2 color, Color2 backgroundColor, Length minWidth, Borders borders, Alignment textAlign, Margin simpleBoxShadow, Map<String, OwnedFormat> typedFormats) {
        this.parent = parent;
        // Margin and padding are copied side by side and bound to this Format, so an em side is
        // measured with this node's font. A null argument becomes four zero-point sides.
        this.margin = new Margin(margin, this);
        this.padding = new Margin(padding, this);
        this.firstLineIndent = ExamUtils.resolveLength(firstLineIndent, this);
        this.lineSpacing = lineSpacing;
        this.fontFormat = fontFormat;
        // Only the text color is resolved against ancestors: a null or inherit value takes the
        // first non-transparent color found above, and that value is fixed at construction.
        this.color = resolveBackground(color, parent);
        // The background color is stored exactly as given, with no parent lookup.
        this.backgroundColor = backgroundColor;
        this.minWidth = ExamUtils.resolveLength(minWidth, this);
        this.borders = new Borders(borders, this);
        this.textAlign = textAlign;
        this.simpleBoxShadow = simpleBoxShadow;

        // Runs after all fields are assigned, so each owned format is linked to a fully built
        // Format.
        setTypedFormats(typedFormats);
    }

    public final Margin getMargin() {
        return margin;
    }
    public final Margin getPadding() {
        return padding;
    }
    public final Length getFirstLineIndent() {
        return firstLineIndent;
    }
    /**
     * Walks up from this node to the first ancestor that sets a spacing. For example, a null child
     * under a parent with 1.5 returns 1.5, and a chain where none is set returns 1.
     */
    public final double getLineSpacing() {
        Format format = this;

        while (format.lineSpacing == null) {
            if (format.parent == null) {
                return 1;
            }
            format = format.parent;
        }

        return format.lineSpacing.doubleValue();
    }
    /**
     * Uses the same walk as getLineSpacing, but a chain with no font format yields null, which
     * LengthEm treats as an error.
     */
    public final FontFormat getFontFormat() {
        Format format = this;

        while (format.fontFormat == null) {
            if (format.parent == null) {
                return null;
            }
            format = format.parent;
        }

        return format.fontFormat;
    }
    public final Color2 getColor() {
        return color;
    }
    public final Color2 getBackgroundColor() {
        return backgroundColor;
    }
    public final Length getMinWidth() {
        return minWidth;
    }
    public final Borders getBorders() {
        return borders;
    }
    /**
     * Returns the nearest alignment set up the parent chain, or null if no ancestor sets one.
     */
    public final Alignment getTextAlign() {
        Format format = this;

        while (format.textAlign == null) {
            if (format.parent == null) {
                return null;
            }
            format = format.parent;
        }

        return format.textAlign;
    }
    public final Margin getSimpleBoxShadow() {
        return simpleBoxShadow;
    }

    /**
     * Sums the top and bottom of margin, padding and border widths; for example, 2pt margins, 3pt
     * padding and 1pt borders give 4 + 6 + 2 = 12. Any em side of margin or padding throws
     * IllegalStateException if no font format is reachable.
     */
    public final double getVerticalInsets() {
        return margin.getVerticalSpace() + padding.getVerticalSpace() + borders.toMargin().getVerticalSpace();
    }

    /**
     * Looks the type up by its enum name, trimmed and lowercased, so a constant HEADER finds the
     * key header. A key stored with uppercase letters is never matched here.
     */
    public final OwnedFormat getTypedFormat(Enum<?> type) {
        String name = type.name();
        if (typedFormats != null && name != null) {
            return typedFormats.get(name.trim().toLowerCase());
        }

        return null;
    }

    public final Map<String, OwnedFormat> getTypedFormats() {
        return typedFormats;
    }

    /**
     * A null or empty map clears all typed formats. Otherwise the entries are merged into any
     * existing map, replacing equal keys and skipping null values, and setOwnerFormat is called
     * with this Format on each value stored.
     */
    public final void setTypedFormats(Map<String, OwnedFormat> typedFormats) {
        if (typedFormats == null || typedFormats.isEmpty()) {
            this.typedFormats = null;
            return;
        }

        if (this.typedFormats == null) {
            this.typedFormats = new HashedMap<>();
        }

        for (Map.Entry<String, OwnedFormat> entry : typedFormats.entrySet()) {
            String key = entry.getKey();
            OwnedFormat value = entry.getValue();

            if (value != null) {
                value.setOwnerFormat(this);
                this.typedFormats.put(key, value);
            }
        }
    }

    /**
     * Builds a child of format whose own fields come from otherFormat, so values otherFormat
     * leaves null, such as line spacing and text alignment, are found in format through the parent
     * link. The font format is merged at once from format's resolved font and otherFormat's own
     * font. Because otherFormat's typed-format map is passed on, setOwnerFormat is called on its
     * OwnedFormat values with the new Format.
     */
    public static Format inherit(Format format, Format otherFormat) {
        Format newFormat = new Format(
                format, //
                otherFormat.margin, //
                otherFormat.padding, //
                otherFormat.firstLineIndent, //
                otherFormat.lineSpacing, //
                FontFormat.inherit(format.getFontFormat(), otherFormat.fontFormat), //
                otherFormat.color, //
                otherFormat.backgroundColor, //
                otherFormat.minWidth, //
                otherFormat.borders, //
                otherFormat.textAlign, //
                otherFormat.simpleBoxShadow, //
                otherFormat.typedFormats);

        return newFormat;
    }

    /**
     * Climbs the ancestors only while the color is transparent, and a defined input color is
     * returned at once. For example, a null color under an inherit parent and a grandparent with a
     * defined color returns the grandparent's color unwrapped. If no ancestor defines one, the
     * transparent input comes back unchanged.
     */
    private static Color2 resolveBackground(Color2 color, Format parent) {
        while (parent != null && isTransparent(color)) {
            Color2 defined = parent.color;
            if (!isTransparent(defined)) {
                return Color2.unwrap(defined);
            }
            parent = parent.parent;
        }

        return color;
    }

    private static boolean isTransparent(Color2 color) {
        return color == null || color.isInherit();
    }

    /**
     * Hashes local fields only; the parent is left out, matching equals.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((backgroundColor == null) ? 0 : backgroundColor.hashCode());
        result = prime * result + borders.hashCode();
        result = prime * result + ((color == null) ? 0 : color.hashCode());
        result = prime * result + ((firstLineIndent == null) ? 0 : firstLineIndent.hashCode());
        result = prime * result + ((fontFormat == null) ? 0 : fontFormat.hashCode());
        result = prime * result + ((lineSpacing == null) ? 0 : lineSpacing.hashCode());
        result = prime * result + margin.hashCode();
        result = prime * result + ((minWidth == null) ? 0 : minWidth.hashCode());
        result = prime * result + padding.hashCode();
        result = prime * result + ((simpleBoxShadow == null) ? 0 : simpleBoxShadow.hashCode());
        result = prime * result + ((textAlign == null) ? 0 : textAlign.hashCode());
        result = prime * result + ((typedFormats == null) ? 0 : typedFormats.hashCode());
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
        if (!(obj instanceof Format)) {
            return false;
        }

        Format other = (Format) obj;
        if (backgroundColor == null) {
            if (other.backgroundColor != null) {
                return false;
            }
        } else if (!backgroundColor.equals(other.backgroundColor)) {
            return false;
        }
        if (!borders.equals(other.borders)) {
            return false;
        }
        if (color == null) {
            if (other.color != null) {
                return false;
            }
        } else if (!color.equals(other.color)) {
            return false;
        }
        if (firstLineIndent == null) {
            if (other.firstLineIndent != null) {
                return false;
            }
        } else if (!firstLineIndent.equals(other.firstLineIndent)) {
            return false;
        }
        if (fontFormat == null) {
            if (other.fontFormat != null) {
                return false;
            }
        } else if (!fontFormat.equals(other.fontFormat)) {
            return false;
        }
        if (lineSpacing == null) {
            if (other.lineSpacing != null) {
                return false;
            }
        } else if (!lineSpacing.equals(other.lineSpacing)) {
            return false;
        }
        if (!margin.equals(other.margin)) {
            return false;
        }
        if (minWidth == null) {
            if (other.minWidth != null) {
                return false;
            }
        } else if (!minWidth.equals(other.minWidth)) {
            return false;
        }
        if (!padding.equals(other.padding)) {
            return false;
        }
        if (simpleBoxShadow == null) {
            if (other.simpleBoxShadow != null) {
                return false;
            }
        } else if (!simpleBoxShadow.equals(other.simpleBoxShadow)) {
            return false;
        }
        if (textAlign != other.textAlign) {
            return false;
        }
        if (typedFormats == null) {
            if (other.typedFormats != null) {
                return false;
            }
        } else if (!typedFormats.equals(other.typedFormats)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "Format [margin=" + margin + ", padding=" + padding + ", firstLineIndent=" + firstLineIndent + ", lineSpacing=" + lineSpacing + ", fontFormat=" + fontFormat + ", color=" + color + ", backgroundColor=" + backgroundColor + ", minWidth=" + minWidth + ", borders=" + borders + ", textAlign=" + textAlign + ", simpleBoxShadow=" + simpleBoxShadow + ", typedFormats=" + typedFormats + "]";
    }
}

/*
 * Gathers the parts of a text format and turns them into one Format on build, optionally layered
 * over a base format. These parts are margins, padding, indent, line spacing, font, colors,
 * minimum width, four borders, alignment, shadow and typed formats. The margin, padding, font
 * format and border builders are created lazily by their getters and kept, so callers fill them in
 * place before build. Unset parts reach Format as null or are replaced by defaults in the helper
 * methods. After construction, the format and the font cache are handed to ExamUtils.attachFontOf.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.newpdf.formats.NumberParseMode;
import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.OwnedFormat;
import com.altevik.testgrader.newpdf.formats.ParseAs;
import com.altevik.testgrader.newpdf.parse.SimpleBoxShadowElemUpdater;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Map;

/**
 * A fluent builder that can be used to create a new {@link Format} object, optionally based on an existing one.
 */
public class FormatBuilder implements ObjectBuilder<Format> {

    //===========================================================
    // Instance Variables
    //===========================================================

    private Format base;

    /**
     * Both stay null until getMarginBuilder or getPaddingBuilder first runs; build then uses
     * Margin.zero for a side never requested.
     */
    private MarginBuilder margin;
    private MarginBuilder padding;

    private Length firstLineIndent;
    /**
     * Boxed so that null can mean "not set", which build passes to Format as is.
     */
    private Double  lineSpacing;

    /**
     * A FontFormat set directly takes precedence over the nested builder, which getFontFormat then
     * ignores.
     */
    private FontFormat fontFormat = null;
    private FontFormatBuilder fontFormatBuilder = null;

    private Color2        color = null;
    private Color2        backgroundColor = null;

    private Length        minWidth;

    /**
     * Indexed by Side ordinal; each slot stays null until getBorderBuilder asks for that side.
     */
    private final BorderBuilder []  borderBuilders = new BorderBuilder[4];

    private Alignment         textAlign = null;

    private Margin            boxShadow;

    private Map<String, OwnedFormat> typedFormats = null;

    private FontSet            fontCache = null;

    //===========================================================
    // Constructor
    //===========================================================

    public FormatBuilder() {
        this(null);
    }

    public FormatBuilder(Format base) {
        super();
        this.base = base;
    }

    //===========================================================
    // Methods
    //===========================================================

    public MarginBuilder getMarginBuilder() {
        if (margin == null) {
            margin = new MarginBuilder();
        }
        return margin;
    }

    public MarginBuilder getPaddingBuilder() {
        if (padding == null) {
            padding = new MarginBuilder();
        }
        return padding;
    }

    /** Returns the box builder for the specified side */
    public MarginBuilder getMarginBuilder(BoxSide side) {
        // A null side makes the switch throw NullPointerException; any value not matched below
        // returns null.
        switch(side) {
        case Margin:
            return getMarginBuilder();
        case Padding:
            return getPaddingBuilder();
        }
        return null;
    }

    @ParseAs(mode=NumberParseMode.DO_NOT_PARSE)
    public FormatBuilder firstLineIndent(Length indent) {
        this.firstLineIndent = indent;
        return this;
    }

    /** Alias for firstLineIndent method */
    public FormatBuilder textIndent(Length indent) {
        return firstLineIndent(indent);
    }
    
    @ParseAs(mode=NumberParseMode.DO_NOT_PARSE)
    public FormatBuilder lineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }

    /** An alias for lineSpacing(double) */
    @ParseAs(mode=NumberParseMode.NON_NEGATIVE)
    public FormatBuilder lineHeight(double lineSpacing) {
        return lineSpacing(lineSpacing);
    }

    /** Sets the font format */
    public FormatBuilder fontFormat(FontFormat fontFormat) {
        this.fontFormat = fontFormat;
        return this;
    }

    public FontFormatBuilder getFontFormatBuilder() {
        // It is created without a base and is used only if no FontFormat was set directly.
        if (fontFormatBuilder == null) {
            fontFormatBuilder = new FontFormatBuilder();
        }
        return fontFormatBuilder;
    }

    /** Sets the color */
    public FormatBuilder color(Color2 color) {
        this.color = color;
        return this;
    }

    /** Sets the background color */
    public FormatBuilder backgroundColor(Color2 backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public FormatBuilder minWidth(Length width) {
        this.minWidth = width;
        return this;
    }

    /** Returns the border builder for the specified side */
    public BorderBuilder getBorderBuilder(Side side) {
        BorderBuilder builder = borderBuilders[side.ordinal()];
        // The builder is stored on first request, so later calls for the same side return the same
        // instance and its settings accumulate.
        if (builder == null) {
            builder = borderBuilders[side.ordinal()] = new BorderBuilder();
        }
        return builder;
    }

    public FormatBuilder textAlign(Alignment alignment) {
        this.textAlign = alignment;
        return this;
    }

    @ParseAs(updater=SimpleBoxShadowElemUpdater.class)
    public FormatBuilder simpleBoxShadow(Margin margin) {
        this.boxShadow = margin;
        return this;
    }

    public FormatBuilder typedFormats(Map<String, OwnedFormat> typedFormats) {
        this.typedFormats = typedFormats;
        return this;
    }

    public FormatBuilder fontCache(FontSet fontCache) {
        this.fontCache = fontCache;
        return this;
    }

    //======================================================
    // ObjectBuilder Interface
    //======================================================

    @Override
    public Format build() {
        // Nested builders are built anew on each call, so build can run again after further
        // changes to them.
        Format format = new Format(base, getMargin(), getPadding(), firstLineIndent, lineSpacing, getFontFormat(), getColor(),
                                   backgroundColor, minWidth, getBorders(), textAlign, boxShadow, typedFormats);
        // The font cache is applied to the finished Format rather than to the nested
        // FontFormatBuilder, whose own cache is never set here.
        ExamUtils.attachFontOf(format, fontCache);
        return format;
    }

    @Override
    public ObjectBuilder<Format> newBuilder() {
        // The new builder has no base and none of this builder's settings.
        return new FormatBuilder();
    }

    //======================================================
    // Helper Methods
    //======================================================

    private FontFormat getFontFormat() {
        if (fontFormat != null) {
            return fontFormat;
        }

        if (fontFormatBuilder != null) {
            return fontFormatBuilder.build();
        }

        return null;
    }

    private Margin getMargin() {
        // A margin that was never requested becomes Margin.zero rather than null.
        return (this.margin != null) ? this.margin.build() : Margin.zero;
    }

    private Margin getPadding() {
        return (this.padding != null) ? this.padding.build() : Margin.zero;
    }

    private Border getBorder(Side side) {
        final BorderBuilder builder = this.borderBuilders[side.ordinal()];
        // A side that was never requested gives null inside Borders rather than a default border.
        return (builder != null) ? builder.build() : null;
    }

    private Borders getBorders() {
        return new Borders(getBorder(Side.Top), getBorder(Side.Right), getBorder(Side.Bottom), getBorder(Side.Left));
    }

    private Color2 getColor() {
        // With no explicit color the format gets Color2.inheritable(), whereas backgroundColor
        // stays null.
        return (color != null) ? color : Color2.inheritable();
    }

}

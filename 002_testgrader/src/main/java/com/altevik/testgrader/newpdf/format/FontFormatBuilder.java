package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.pdfcontent.FontNameResolver;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.newpdf.font.FontSet;

/**
 * Simple fluent Builder for FontFormat objects.
 */
public class FontFormatBuilder {

    //================================================================
    // Instance Variables
    //================================================================

    private FontFormat base = null;

    private String[] fontNames;

    private FontStyle fontStyle;

    private double fontSize;

    private FontSet fontCache;

    //================================================================
    // Constructor
    //================================================================

    public FontFormatBuilder() {
        super();
    }

    /**
     * The base is handed to FontFormat as is; null is allowed.
     */
    public FontFormatBuilder(FontFormat base) {
        super();
        this.base = base;
    }

    /**
     * A null Format throws NullPointerException here.
     */
    public FontFormatBuilder(Format base) {
        super();
        this.base = base.getFontFormat();
    }

    //================================================================
    // Methods
    //================================================================

    /** Sets the font family */
    public FontFormatBuilder fontName(FontFamily family) {
        // Uses family.name() as the single font name.
        return fontName(family.name());
    }

    /** Sets the font family */
    public FontFormatBuilder fontName(String fontName) {
        return fontNames(new String[] {fontName});
    }

    /** Sets the font family */
    public FontFormatBuilder fontNames(String names) {
        // The string may list several fonts and is split by FontNameResolver.parseFontNames.
        return fontNames(FontNameResolver.parseFontNames(names));
    }

    /** Sets the  font family */
    public FontFormatBuilder fontNames(String[] fontNames) {
        // The array is kept as given, not copied.
        this.fontNames = fontNames;
        return this;
    }

    /** Sets the font style */
    public FontFormatBuilder fontStyle(FontStyle style) {
        this.fontStyle = style;
        return this;
    }

    /** Sets the font size */
    public FontFormatBuilder fontSize(double size) {
        this.fontSize = size;
        return this;
    }

    /** Sets the font cache */
    public FontFormatBuilder fontCache(FontSet cache) {
        this.fontCache = cache;
        return this;
    }

    /** Sets the font cache */
    public FontFormatBuilder fontCache(DrawingTarget target) {
        this.fontCache = target.getFontCache();
        return this;
    }

    /** Sets the font cache */
    public FontFormatBuilder fontCache(PdfDocumentWrapper document) {
        this.fontCache = document.getResourceCache();
        return this;
    }

    /** Build the new FontFormat object */
    public FontFormat build() {
        FontFormat font = new FontFormat(base, fontNames, fontStyle, fontSize);
        // The cache is set only when given, so an unset cache leaves FontFormat's own default in
        // place.
        if (fontCache != null)
            font.setFontCache(fontCache);
        return font;
    }

}

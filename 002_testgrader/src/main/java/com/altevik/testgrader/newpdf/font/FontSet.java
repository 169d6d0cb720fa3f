/*
 * Keeps the PDFBox fonts loaded for one PDF document, keyed by font name, together with the
 * document wrapper they belong to. putFont replaces any earlier font of the same name, and getFont
 * returns null for names never put.
 */
package com.altevik.testgrader.newpdf.font;

import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.PDFont;

public final class FontSet {
	
    private final PdfDocumentWrapper context;
    private final Map<String, PDFont> fonts;

    public FontSet(PdfDocumentWrapper wrapper)
    {
       this.fonts = new HashMap<String, PDFont>();
       this.context = wrapper;
    }

    public final PdfDocumentWrapper getContext()
    {
       return this.context;
    }

    public final PDFont getFont(String fontName)
    {
       return this.fonts.get(fontName);
    }

    public final void putFont(String fontName, PDFont font) 
    {
       this.fonts.put(fontName, font);
    }
 }

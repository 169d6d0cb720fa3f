/*
 * Picks the PDFBox PDFont to use for a given FontStyle.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.pdfcontent.FontStyle;

import org.apache.pdfbox.pdmodel.font.PDFont;

public interface FontResolver2 {

    /**
     * Resolve the PDFont.
     */
    PDFont resolveFont(FontStyle inFontStyle);

}

/*
 * Gathers options for a new PdfDocumentWrapper and passes them to its constructor in build: an
 * optional source file, the paper size, compression and two flags for missing characters and
 * fonts. Defaults are no file, PageLayout's page size, compression on and both flags off.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.pdf.tools.PageLayout;

import java.io.File;

import lombok.SneakyThrows;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDFDocumentBuilder {
    private File file;
    private PDRectangle paperSize = PageLayout.getPageSize();
    private boolean compressed = true;
    private boolean throwForMissingChars = false;
    private boolean throwOnMissingFonts = false;

    public PDFDocumentBuilder load(File file) {
        // Keeps file only when it is non-null and exists on disk; otherwise the previously set
        // file, null by default, stays.
        if (file != null && file.exists()) {
            this.file = file;
        }
        return this;
    }

    public PDFDocumentBuilder paperSize(PDRectangle paperSize) {
        this.paperSize = paperSize;
        return this;
    }

    public PDFDocumentBuilder paperSize(PaperSize paperSize) {
        return paperSize(paperSize.toPDRectangle());
    }

    public PDFDocumentBuilder compressPdf(boolean compressed) {
        this.compressed = compressed;
        return this;
    }

    public PDFDocumentBuilder isThrowForMissingChars(boolean throwForMissingChars){
        this.throwForMissingChars = throwForMissingChars;
        return this;
    }

    public PDFDocumentBuilder isThrowOnMissingFonts(boolean throwOnMissingFonts){
        this.throwOnMissingFonts = throwOnMissingFonts;
        return this;
    }

    /**
     * SneakyThrows lets checked exceptions from the wrapper constructor propagate undeclared.
     */
    @SneakyThrows
    public PdfDocumentWrapper build() {
        return new PdfDocumentWrapper(file, paperSize, compressed, throwForMissingChars, throwOnMissingFonts);
    }

}

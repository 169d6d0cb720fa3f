package com.altevik.testgrader.ui.loadsheets.edit;

import ch.qos.logback.classic.Level;

import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.pdf.gensheet.FormatFilter;
import com.altevik.testgrader.util.TemporaryLogLevel;

import java.awt.image.BufferedImage;
import java.io.File;

import lombok.SneakyThrows;

import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;

/**
 * A format filter implementation that exports the first page of a document as
 * an image file.
 */
public final class PageImageExporter implements FormatFilter
{
    private final File file;
    private final int dpi;

    // ------------------------------------------------------------------------

    /**
     * Creates a {@code PageImageExporter} object to export the page image.
     *
     * @param file the image file to write
     * @param dpi the resolution at which the page is exported
     */
    public PageImageExporter(File file, int dpi)
    {
        this.file = file;
        // The dpi argument is kept. The same dpi value is used both for rendering and for the
        // resolution written into the image file.
        this.dpi = dpi;
    }

    // ------------------------------------------------------------------------

    @Override
    @SneakyThrows
    public boolean accept(PdfDocumentWrapper wrapper)
    {
        // Only log PDFBox font problems of ERROR level while rendering
        try(TemporaryLogLevel logLevel = new TemporaryLogLevel(
            "org.apache.pdfbox.pdmodel.font",
            Level.ERROR))
        {
            // The try-with-resources closes the temporary log level when rendering ends, even if
            // rendering throws. @SneakyThrows lets checked I/O exceptions escape without a throws
            // clause.
            final PDFRenderer pdfRenderer = new PDFRenderer(wrapper.getDocument());
            // Page index 0 is the first page; any other pages are not exported.
            final BufferedImage bim = pdfRenderer.renderImageWithDPI(0, dpi, ImageType.RGB);
            // Returns false when ImageIO has no writer for the file's extension.
            return ImageIOUtil.writeImage(bim, file.getAbsolutePath(), dpi);
        }
    }
}

package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.drawing.Drawable;

import java.io.Closeable;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Owns a PDFBox content stream for one page and must be closed to finish that stream.
 */
public final class ContentWriter implements Closeable {

    //=====================================================
    // Instance Variables
    //=====================================================

    private final PDPageContentStream contentStream;
    private final DrawingTarget       context;

    //=====================================================
    // Constructor
    //=====================================================

    public ContentWriter(PdfDocumentWrapper wrapper, PDPage page) throws IOException {
        super();

        // OVERWRITE replaces any existing content on the page instead of appending to it.
        contentStream = new PDPageContentStream(wrapper.getDocument(), page, PDPageContentStream.AppendMode.OVERWRITE, wrapper.isCompressed());
        this.context = new ContentStreamWriter(contentStream, wrapper);
    }

    //===========================================================
    // Methods
    //===========================================================

    /**
     * Applies the first of the provided drawables onto the PDF page
     *
     * @param a_drawables - The drawables to apply
     */
    public final void apply(Drawable... a_drawables) {
        // Only the first drawable is drawn, between saveGraphicsState() and restoreGraphicsState(). restoreGraphicsState() runs even if draw
        // throws, and also when the array is empty and the index throws.
        context.saveGraphicsState();
        try {
            Drawable drawable = a_drawables[0];
            drawable.draw(context);
        } finally {
            context.restoreGraphicsState();
        }
    }

    /** Returns the current drawing context */
    public final DrawingTarget getContext() {
        return context;
    }

    //===========================================================
    // Closeable Interface Methods
    //===========================================================

    /** {@inheritDoc} */
    @Override
    public final void close() throws IOException {
        // This closes the content stream only; the document and page stay open.
        contentStream.close();
    }

}

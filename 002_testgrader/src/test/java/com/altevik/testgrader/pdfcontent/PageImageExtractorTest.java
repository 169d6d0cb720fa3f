/*
 * Runs PageImageExtractor over two small PDFs and collects every image it hands to its listener. A
 * page generated by PdfDocumentWrapper with one small drawn image comes back as a render of the
 * whole page at 300 DPI. A page built directly with PDFBox from one full-width image, with a 90
 * degree rotation, comes back as that image at its own pixel size, turned.
 */
package com.altevik.testgrader.pdfcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altevik.testgrader.newpdf.format.ContentWriter;
import com.altevik.testgrader.newpdf.format.PDFDocumentBuilder;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PageImageExtractorTest {

    @TempDir
    Path dir;

    private List<BufferedImage> extract(File pdf) {
        List<BufferedImage> images = new ArrayList<>();
        PageImageExtractor extractor = new PageImageExtractor();
        extractor.addListener((image, pageIndex) -> images.add(image));
        // The page filter returns true for every index, so no page is skipped.
        extractor.forEachPage(pdf.getPath(), pageIndex -> true);
        return images;
    }

    @Test
    void generatedPageWithOneImageIsRenderedAt300Dpi() throws Exception {
        File pdf = dir.resolve("generated.pdf").toFile();
        try (PdfDocumentWrapper doc = new PDFDocumentBuilder().paperSize(PDRectangle.LETTER).build()) {
            try (ContentWriter page = doc.newPage()) {
                BufferedImage logo = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
                page.apply(target -> target.drawImage(logo, 72, 72, 144, 72));
            }
            doc.saveTo(pdf);
        }

        List<BufferedImage> images = extract(pdf);

        assertEquals(1, images.size());
        // Letter is 8.5 by 11 inches, so 300 DPI gives 2550 by 3300 pixels. The height allows one
        // pixel of rounding.
        assertEquals(2550, images.get(0).getWidth());
        assertEquals(3300, images.get(0).getHeight(), 1);
    }

    @Test
    void scannedPageGivesItsImageTurnedByThePageRotation() throws Exception {
        File pdf = dir.resolve("scan.pdf").toFile();
        // The scan is 200 by 100 pixels, drawn across the full 612pt page width. With the page
        // rotated by 90 degrees, the extractor must return it as 100 wide and 200 tall, which is
        // far smaller than a 300 DPI page render.
        BufferedImage scan = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            page.setRotation(90);
            doc.addPage(page);
            PDImageXObject image = LosslessFactory.createFromImage(doc, scan);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.drawImage(image, 0, 0, 612, 306);
            }
            doc.save(pdf);
        }

        List<BufferedImage> images = extract(pdf);

        assertEquals(1, images.size());
        assertEquals(100, images.get(0).getWidth());
        assertEquals(200, images.get(0).getHeight());
    }
}

/*
 * Lays out two paragraphs styled with three font families into a new PDF, then checks the font
 * reports and the saved file. An installed family is embedded, an unknown family is reported as
 * missing, and a character the Helvetica fallback cannot draw is reported and left out of the
 * text.
 */
package com.altevik.testgrader.newpdf.font;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.newpdf.format.ContentWriter;
import com.altevik.testgrader.newpdf.format.PDFDocumentBuilder;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.newpdf.parse.FormatParser;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayoutBuilder;
import com.altevik.testgrader.pdf.gensheet.ParsedTextPrinter;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfFontsTest {

    static {
        // keep the font index of this run out of the user's home
        if (System.getProperty("gyt.home") == null) {
            // This runs once when the class loads, before any test code touches the font index. It
            // only runs when no outer setting already chose gyt.home.
            try {
                System.setProperty("gyt.home", Files.createTempDirectory("gyt-home").toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @TempDir
    Path dir;

    @Test
    void systemFontIsUsedAndMissingFontsAndCharsAreReported() throws Exception {
        File file = dir.resolve("fonts.pdf").toFile();
        // The root style sets the fallback Helvetica 12, p asks for DejaVu Sans and q for a family
        // that does not exist.
        ParseContext ctx = FormatParser.parse("format-info { version: 0.1; }\n"
                + "__root__ { font-family: Helvetica; font-size: 12; }\n"
                + "p { font-family: DejaVu Sans; }\n"
                + "q { font-family: No Such Font; }\n");
        String fontsMessage;
        String charsMessage;
        try (PdfDocumentWrapper pdf = new PDFDocumentBuilder().build()) {
            // The font set has to be attached to the document's resource cache before the printer
            // lays out text.
            ExamUtils.attachFontSet(ctx, pdf.getResourceCache());
            ParsedTextPrinter printer = new ParsedTextPrinter("<p>Ответ</p><q>Answer Ж</q>", ctx,
                    new DocLayoutBuilder().setBounds(new Rectangle2D.Double(72, 72, 400, 600))
                            .addParagraphTags("p", "q").build());
            // Closing the page's content stream before saveTo keeps the page content complete in
            // the saved file.
            try (ContentWriter page = pdf.newPage()) {
                page.apply(printer);
            }
            pdf.saveTo(file);
            // Both messages are read inside the try, while the wrapper is still open.
            fontsMessage = pdf.getImageSupport().hasMissingFonts() ? pdf.getImageSupport().buildMessage() : "";
            charsMessage = pdf.getFontSupport().hasMissingChars() ? pdf.getFontSupport().buildMissingCharsMessage() : "";
        }

        assertTrue(fontsMessage.contains("No Such Font"), fontsMessage);
        // The q paragraph falls back to Helvetica, which cannot draw Ж.
        assertTrue(charsMessage.contains("Helvetica") && charsMessage.contains("Ж"), charsMessage);
        try (PDDocument doc = PDDocument.load(file)) {
            PDResources resources = doc.getPage(0).getResources();
            List<String> fonts = new ArrayList<>();
            // Collects the names of the fonts actually used on the first page.
            for (COSName name : resources.getFontNames()) {
                fonts.add(resources.getFont(name).getName());
            }
            // contains is used instead of equals because embedded subset fonts carry a name
            // prefix.
            assertTrue(fonts.stream().anyMatch(f -> f.contains("DejaVuSans")), fonts.toString());
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text.contains("Ответ"), text);
            assertTrue(text.contains("Answer"), text);
            // Only the missing character is dropped; the rest of the q paragraph is still present.
            assertFalse(text.contains("Ж"), text);
        }
    }
}

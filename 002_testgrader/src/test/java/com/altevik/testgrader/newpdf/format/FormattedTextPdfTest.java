/*
 * Prints tagged text into a one-page Letter PDF through FormatParser, the document's font set and
 * ParsedTextPrinter, then reads the PDF back with PDFBox. Text extraction gives the line order and
 * glyph positions. Rendering at 144 DPI gives the pixel colours of borders, backgrounds and text.
 * Both tests share the print helper, and each writes its file into a fresh temporary directory.
 */
package com.altevik.testgrader.newpdf.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.newpdf.parse.FormatParser;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayoutBuilder;
import com.altevik.testgrader.pdf.gensheet.ParsedTextPrinter;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormattedTextPdfTest {

    /**
     * Times 12 is set at the root. The box element gets a 1pt black border, a 12pt top padding
     * (the values run top, right, bottom, left), blue text and a light grey background. The long
     * element is justified inside a dotted red border with a 4pt margin.
     */
    static final String SPEC = "format-info { version: 0.1; }\n"
            + "__root__ { font-family: Times; font-size: 12; }\n"
            + "box { border: solid 1pt black; padding: 12pt 6pt 2pt 6pt; color: #336699; background-color: #eeeeee; text-align: center; }\n"
            + "long { border: dense-dotted 1pt red; margin: 4pt; text-align: justify; }\n";

    /**
     * Long enough to wrap several times at 250pt or less, so the tests can check more than one
     * line.
     */
    static final String LONG = "Each answer is marked by filling one bubble completely with a dark pencil, "
            + "and any stray marks are erased before the sheet is handed in for scanning.";

    @TempDir
    Path dir;

    /** Prints the text with the spec's formats into bounds 250pt wide at 72, 72 on one Letter page. */
    private File print(String spec, String text, String name) throws Exception {
        File file = dir.resolve(name).toFile();
        ParseContext ctx = FormatParser.parse(spec);
        try (PdfDocumentWrapper pdf = new PDFDocumentBuilder().paperSize(PDRectangle.LETTER).build()) {
            // The spec's fonts are attached to the document's resource cache before the printer is
            // built and run on a page.
            ExamUtils.attachFontSet(ctx, pdf.getResourceCache());
            // Registering "p" as a paragraph tag makes each <p> element a paragraph. The 600pt
            // height leaves room for both blocks on the single page the first test expects.
            ParsedTextPrinter printer = new ParsedTextPrinter(text, ctx,
                    new DocLayoutBuilder().setBounds(new Rectangle2D.Double(72, 72, 250, 600))
                            .addParagraphTags("p").build());
            // The page writer closes at the end of this block, before saveTo, so the page content
            // is complete when the document is written.
            try (ContentWriter page = pdf.newPage()) {
                page.apply(printer);
            }
            pdf.saveTo(file);
        }
        return file;
    }

    @Test
    void boxedAndWrappedParagraphsComeOutOnOnePage() throws Exception {
        File file = print(SPEC, "<box><p>Answer Sheet</p></box><long><p>" + LONG + "</p></long>", "text.pdf");

        try (PDDocument doc = PDDocument.load(file)) {
            assertEquals(1, doc.getNumberOfPages());
            List<Float> baselines = new ArrayList<>();
            // Records the vertical position, measured from the page top, of the first glyph of
            // each string the stripper writes, so baselines.get(0) belongs to the title.
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) throws IOException {
                    baselines.add(positions.get(0).getYDirAdj());
                    super.writeString(string, positions);
                }
            };
            String text = stripper.getText(doc);
            // \R splits on any kind of line break, so lines[0] is the first extracted line.
            String[] lines = text.trim().split("\\R");
            assertEquals("Answer Sheet", lines[0].trim());
            assertTrue(lines.length > 3, text);
            // the title sits below the top border (120pt from the page top) and the 12pt top padding
            assertEquals(144, baselines.get(0), 2);
            // Whitespace is collapsed before comparing, so the wrapped and justified paragraph
            // must still hold every word of LONG in order.
            assertEquals(LONG, text.substring(text.indexOf("Each")).replaceAll("\\s+", " ").trim());

            // the first box starts at the top left corner of the bounds, 72pt from the left and 120pt
            // from the top of the page: its border on the left, its background inside
            BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(0, 144);
            // At 144 DPI one point is two pixels, so (200, 250) lies at 100pt, 125pt. That is
            // right of the left border at 72pt and in the 12pt top padding above the title, where
            // only the grey background shows.
            assertEquals(0xEEEEEE, image.getRGB(200, 250) & 0xFFFFFF);
            // Pixels 144 and 145 both fall on the 1pt left border at 72pt. Taking the smaller blue
            // channel of the two lets the check pass when the border darkens either pixel.
            int border = Math.min(image.getRGB(144, 250) & 0xFF, image.getRGB(145, 250) & 0xFF);
            assertTrue(border < 0x40, Integer.toHexString(border));
            // the title inherits the box's colour
            boolean blue = false;
            // Scans from 75pt to 320pt across and from about 122pt to 150pt down, the band of the
            // centred title, for a pixel whose blue exceeds its red by more than 60. #336699 has
            // blue 0x99 against red 0x33, a gap of 102, while black and grey give 0 and red gives
            // a negative value.
            for (int x = 150; x < 640 && !blue; x++) {
                for (int y = 245; y < 300 && !blue; y++) {
                    int rgb = image.getRGB(x, y);
                    blue = (rgb & 0xFF) - ((rgb >> 16) & 0xFF) > 60;
                }
            }
            assertTrue(blue);
        }
    }

    @Test
    void paddedParagraphWrapsEveryLineInsideItsPadding() throws Exception {
        // Only p is padded here, with 0 at top and bottom and 40pt at left and right.
        File file = print("format-info { version: 0.1; }\n__root__ { font-family: Times; font-size: 12; }\n"
                + "p { padding: 0 40pt; }\n", "<p>" + LONG + "</p>", "padded.pdf");

        try (PDDocument doc = PDDocument.load(file)) {
            List<Float> lineEnds = new ArrayList<>();
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) throws IOException {
                    TextPosition last = positions.get(positions.size() - 1);
                    lineEnds.add(last.getXDirAdj() + last.getWidthDirAdj());
                }
            };
            stripper.getText(doc);
            // More than two lines shows that the check covers wrapped lines, not just the first
            // one.
            assertTrue(lineEnds.size() > 2, lineEnds.toString());
            // 250pt less 40pt of padding on each side leaves 170pt from the left edge at 72pt
            for (float end : lineEnds) {
                assertTrue(end <= 72 + 170, lineEnds.toString());
            }
        }
    }
}

/*
 * Generates a font preview PDF for Times in regular and bold through FontPreviewGen and reads it
 * back with PDFBox. The extracted text must start with the family name and hold the sample once
 * per style. The first page's font resources must include Times-Roman and Times-Bold.
 */
package com.altevik.testgrader.newpdf.gen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.ui.format.FontPreviewGen;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontPreviewPdfTest {
  @TempDir
  File dir;

  @Test
  void previewShowsTheSampleInEachStyleOfTheFont() throws Exception {
    List<FontFormat> fonts = Arrays.asList(
        new FontFormatBuilder().fontName(FontFamily.Times).fontStyle(FontStyle.REGULAR).build(),
        new FontFormatBuilder().fontName(FontFamily.Times).fontStyle(FontStyle.BOLD).build());
    File pdf = new File(dir, "preview.pdf");

    assertTrue(new FontPreviewGen(fonts, "The quick brown fox").gen(pdf));

    try (PDDocument doc = PDDocument.load(pdf)) {
      String text = new PDFTextStripper().getText(doc);
      // Splitting with limit -1 keeps a trailing empty piece, so two occurrences of the sample
      // give exactly three pieces even when the text ends with it.
      assertTrue(text.startsWith("Times") && text.split("The quick brown fox", -1).length == 3, text);
      StringBuilder used = new StringBuilder();
      PDResources resources = doc.getPage(0).getResources();
      // Each font name is followed by a space, so the check for Times-Bold cannot be satisfied by
      // a longer name such as Times-BoldItalic.
      for (COSName name : resources.getFontNames()) {
        used.append(resources.getFont(name).getName()).append(' ');
      }
      assertTrue(used.toString().contains("Times-Roman ") && used.toString().contains("Times-Bold "), used.toString());
    }
  }
}

/*
 * The first test generates a PDF answer sheet for one student, renders it at 200 dpi and runs
 * SheetProcessor on the image. It then checks that the student id and the form bar code are read
 * back. The second test damages one encoded stroke and checks that NumberingSequence then reports
 * no number and a reduced size.
 */
package com.altevik.testgrader.newpdf.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.gen.AnswerSheetRequest;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.batch.SheetProcessor;
import com.altevik.testgrader.ui.app.LicenseBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarCodeNumberTest {
  @TempDir
  File dir;

  @Test
  void formBarCodeAndIdOfAGeneratedSheetReadBackFromItsScan() throws Exception {
    // The definition uses a numbers-only id and five questions on letter paper, so "123456" can be
    // printed and read back.
    AnswerSheetDefinition defn = new LicenseBuilder().setComputerId("Quiz").setReportType(IdType.NUMBERS_ONLY)
        .setScore(6).setEnabled(true).setSectionNumber(25).setQuestionCount(5).setMode(PaperSize.LETTER).build();
    File pdf = new File(dir, "sheets.pdf");
    assertTrue(new AnswerSheetRequest(pdf, new TestModel(defn)).setSaveCopy(false)
        .setStudents(Collections.singletonList(new IdNamePair("123456", "Ann Lee"))).generate().isSuccess());

    BufferedImage scan;
    try (PDDocument doc = PDDocument.load(pdf)) {
      // PDFBox page indexes are 0-based, so this renders the second page, the same index that
      // AnswerSheetSource records.
      scan = new PDFRenderer(doc).renderImageWithDPI(1, 200, ImageType.RGB);
    }
    AnswerSheet read = new SheetProcessor(defn, scan, new AnswerSheetSource(pdf, 1)).process();

    assertEquals("123456", read.getId());
    // The bar code read from the scan must equal the value held by the definition's last input.
    assertEquals(defn.getInputDefnList().getLast().getBarCodeValue(), read.getFormBarCodeValue());
  }

  @Test
  void unreadableBoxSpoilsTheNumber() {
    int[] strokes = ExamUtils.encodeNumber(BigInteger.valueOf(1234567891L));
    // Zeroing one stroke makes one box unreadable.
    strokes[1] = 0;

    NumberingSequence read = new NumberingSequence(Collections.emptyList(), strokes);

    assertNull(read.getTotal());
    // Size is the readable share as a rounded percentage; with 20 strokes and one spoiled, it
    // would be 95.
    assertEquals(Math.round(100f * (strokes.length - 1) / strokes.length), read.getSize());
  }
}

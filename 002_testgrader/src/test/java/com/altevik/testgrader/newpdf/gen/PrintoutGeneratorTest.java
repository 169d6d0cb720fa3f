/*
 * Builds a four-question exam with an answer key sheet and two student sheets, generates the
 * printout through PrintoutRequest and checks the first page with PDFBox text extraction. The key
 * is the sheet whose ID matches the grading info's ID. Three sheets give two pages, so the key
 * gets no page of its own.
 */
package com.altevik.testgrader.newpdf.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.FieldKind;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.app.LicenseBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintoutGeneratorTest {
  @TempDir
  File dir;

  /**
   * Only the ID, answers and name are set. The remaining constructor arguments are null, an empty
   * list, zero or an empty map.
   */
  private static AnswerSheet sheet(String id, String name, String... answers) {
    return new AnswerSheet(id, answers, name, null, null, null, new ArrayList<>(), 0, new EnumMap<>(FieldKind.class));
  }

  @Test
  void onePagePerGradedSheetWithScoreAndMarkedAnswers() throws Exception {
    TestModel model = new TestModel(new LicenseBuilder().setComputerId("Quiz 1").setReportType(IdType.NUMBERS_ONLY)
        .setScore(6).setSectionNumber(4).setQuestionCount(4).setMode(PaperSize.LETTER).build());
    model.getAnswerSheets().add(sheet("key", "Key", "A", "B", "C", "D"));
    model.getGradingInfo().setId("key");
    model.getAnswerSheets().add(sheet("111111", "Ann Lee", "A", "B", "D", "D"));
    model.getAnswerSheets().add(sheet("222222", "Bob Roy", "A", "C", "C", "D"));
    File pdf = new File(dir, "printout.pdf");

    assertTrue(new PrintoutRequest(pdf, model).generate().isSuccess());

    try (PDDocument doc = PDDocument.load(pdf)) {
      assertEquals(2, doc.getNumberOfPages());
      PDFTextStripper stripper = new PDFTextStripper();
      stripper.setStartPage(1);
      stripper.setEndPage(1);
      String ann = stripper.getText(doc);
      // Ann's answers A, B, D, D against key A, B, C, D give three right out of four. Her page
      // therefore shows 75%, exactly three check marks and at least one cross.
      for (String text : new String[] {"Quiz 1", "Ann Lee", "111111", "75%", "\u2714", "\u2718"}) {
        assertTrue(ann.contains(text), text);
      }
      assertEquals(3, ann.split("\u2714", -1).length - 1);
    }
  }
}

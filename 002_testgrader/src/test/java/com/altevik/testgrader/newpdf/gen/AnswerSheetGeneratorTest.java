/*
 * Generates answer sheet PDFs from a TestModel through AnswerSheetRequest. Each PDF is checked by
 * extracting the text of every page with PDFBox, and the input definition that generation stores
 * in the model is checked as well. The exam helper builds every model, and every PDF goes into a
 * fresh temporary directory. The last test feeds a bad format or layout property through both the
 * PrepsheetFormat check and generation. It expects the error's kind and position, and expects
 * generation to leave no file and no stored definition.
 */
package com.altevik.testgrader.newpdf.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.model.Footer;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;
import com.altevik.testgrader.newpdf.parse.SourceKind;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.persist.ModelFiles;
import com.altevik.testgrader.ui.app.LicenseBuilder;
import com.altevik.testgrader.ui.format.ValidationException;
import com.altevik.testgrader.ui.prepsheet.preview.PrepsheetFormat;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnswerSheetGeneratorTest {
  @TempDir
  File dir;

  /**
   * Builds the exam through LicenseBuilder. The questions argument goes to setSectionNumber, and
   * the tests then find that many rows in the answer table. setScore(6) goes with the six ID rows
   * the first test counts. The title, name prompt and comment strings are the texts the sheets are
   * searched for.
   */
  private static TestModel exam(int questions) {
    return new TestModel(new LicenseBuilder().setComputerId("Midterm Exam").setStudentName("Your name:")
        .setReportType(IdType.NUMBERS_ONLY).setScore(6).setEnabled(true).setSectionNumber(questions)
        .setQuestionCount(5).setComment("Good luck!").setMode(PaperSize.LETTER).build());
  }

  /**
   * Extracts each page's text on its own, one page range per call. Sorting by position makes lines
   * come out top to bottom whatever order they were drawn in.
   */
  private static String[] pages(File pdf) throws IOException {
    try (PDDocument doc = PDDocument.load(pdf)) {
      String[] pages = new String[doc.getNumberOfPages()];
      PDFTextStripper stripper = new PDFTextStripper();
      stripper.setSortByPosition(true);
      for (int i = 0; i < pages.length; i++) {
        // PDFBox page numbers start at 1, so index i maps to page i + 1.
        stripper.setStartPage(i + 1);
        stripper.setEndPage(i + 1);
        pages[i] = stripper.getText(doc);
      }
      return pages;
    }
  }

  @Test
  void blankSheetHoldsTheExamAndOpensAgainAsNewExam() throws Exception {
    TestModel model = exam(25);
    File pdf = new File(dir, "sheet.pdf");

    PDFGenResult result = new AnswerSheetRequest(pdf, model).generate();

    assertTrue(result.isSuccess());
    String[] pages = pages(pdf);
    assertEquals(1, pages.length);
    for (String text : new String[] {"Midterm Exam", "Your name:", "Good luck!"}) {
      assertTrue(pages[0].contains(text), text);
    }
    // Generation stores the sheet's input definition in the model. The last entry is the one just
    // added, and it carries a nonzero bar code value along with the answer and ID tables.
    InputDefn defn = model.getAnswerSheetDefinition().getInputDefnList().getLast();
    assertNotEquals(0, defn.getBarCodeValue());
    assertEquals(25, ExamUtils.findAnswerTable(defn).getQuestions().length);
    assertEquals(6, ExamUtils.findIdTable(defn).getQuestions().length);

    // Opening the generated PDF as an exam must restore the title and the question count.
    TestModel reopened = ModelFiles.open(pdf);
    assertEquals("Midterm Exam", reopened.getAnswerSheetDefinition().getTitle());
    assertEquals(25, reopened.getAnswerSheetDefinition().getNumberOfQuestions());
  }

  @Test
  void hundredQuestionsFitOnePage() throws Exception {
    TestModel model = exam(100);
    File pdf = new File(dir, "sheet.pdf");

    assertTrue(new AnswerSheetRequest(pdf, model).setSaveCopy(false).generate().isSuccess());

    // Even at 100 questions the sheet must stay on a single page.
    assertEquals(1, pages(pdf).length);
    InputDefn defn = model.getAnswerSheetDefinition().getInputDefnList().getLast();
    assertEquals(100, ExamUtils.findAnswerTable(defn).getQuestions().length);
  }

  @Test
  void preFilledSheetsHaveOnePagePerStudent() throws Exception {
    TestModel model = exam(25);
    File pdf = new File(dir, "sheets.pdf");

    // With two students the PDF holds the blank sheet first, then one pre-filled page per student
    // in list order.
    PDFGenResult result = new AnswerSheetRequest(pdf, model).setSaveCopy(false)
        .setStudents(Arrays.asList(new IdNamePair("123456", "Ann Lee"), new IdNamePair("654321", "Bob Roy")))
        .generate();

    assertTrue(result.isSuccess());
    String[] pages = pages(pdf);
    assertEquals(3, pages.length);
    assertFalse(pages[0].contains("Ann Lee"));
    // Sorted text puts the filled ID digits one per line. For 123456 that reads 1 through 6, and
    // for 654321 it reads 6 down to 1, so each page is checked for its own student's ID.
    assertTrue(pages[1].contains("Ann Lee") && pages[1].contains("1\n2\n3\n4\n5\n6"), pages[1]);
    assertTrue(pages[2].contains("Bob Roy") && pages[2].contains("6\n5\n4\n3\n2\n1"), pages[2]);
  }

  @Test
  void wrongFormatOrLayoutPropertyNamesItsPositionAndNothingIsGenerated() {
    // huge is not a valid font size. The leading comment makes the expected position count the
    // comment's characters too.
    String format = "/* bigger */ answerSheetTitle { font-size: huge; }";
    SpecException formatError = specError(new Footer(DocumentVersion.SUPPORTED_VERSION, format, ""));
    assertEquals(SourceKind.FORMAT, formatError.getKind());
    assertEquals(format.indexOf("huge"), formatError.getToken().getAbsolutePos());

    // lots is not a valid flex-grow. Its position is expected at the length of the built-in layout
    // text, plus two characters between that text and the custom one, plus its offset in this
    // string.
    String layout = "answers { flex-grow: lots; }";
    SpecException layoutError = specError(new Footer(DocumentVersion.SUPPORTED_VERSION, "", layout));
    assertEquals(SourceKind.LAYOUT, layoutError.getKind());
    // Layout positions count from the start of the built-in layout text, which comes first.
    assertEquals(AnswerSheetTexts.getLayoutText().length() + 2 + layout.indexOf("lots"),
        layoutError.getToken().getAbsolutePos());
  }

  /** The check the Prepare tab runs before it generates, and the generation itself. */
  private SpecException specError(Footer custom) {
    TestModel model = exam(25);
    model.getAnswerSheetDefinition().setFormatAndLayout(custom);
    File pdf = new File(dir, "bad.pdf");

    // The Prepare tab check reports a ValidationException that wraps the SpecException, and it is
    // read before generation is tried.
    ValidationException error = new PrepsheetFormat(model.getAnswerSheetDefinition()).getError().getError();

    // Generation must throw for the same input and must leave neither a PDF nor an input
    // definition behind.
    assertThrows(SpecException.class, () -> new AnswerSheetRequest(pdf, model).generate());
    assertFalse(pdf.exists());
    assertTrue(model.getAnswerSheetDefinition().getInputDefnList().isEmpty());
    // The returned exception comes from the validation check, so the callers' kind and position
    // checks apply to what the Prepare tab reports.
    return (SpecException) error.getCauseException();
  }
}

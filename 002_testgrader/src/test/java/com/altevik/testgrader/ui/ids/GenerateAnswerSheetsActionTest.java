/*
 * Drives GenerateAnswerSheetsAction on a main shell made by TabTestSupport, answering its modal
 * windows from timers queued before the blocking handleEvent call, because the action runs its own
 * event loops. Both tests load a model with six numbers-only id rows and a class list. One then
 * expects a report box instead of the options dialog. The other fills the options dialog, types a
 * file name into the save box and checks the pages of the written PDF.
 */
package com.altevik.testgrader.ui.ids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.grading.TabTestSupport;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class GenerateAnswerSheetsActionTest {

  /**
   * Takes ids and names in alternating pairs, so an odd count of arguments reads past the end and
   * throws. With six id rows, "1234567890" is longer than the id grid while "123456" fits.
   */
  private static TestModel modelWithStudents(String... idsAndNames) {
    TestModel model = new TestModel();
    model.getAnswerSheetDefinition().setNumberOfIdRows(6);
    model.getAnswerSheetDefinition().setIdType(IdType.NUMBERS_ONLY);
    for (int i = 0; i < idsAndNames.length; i += 2) {
      model.getClassList().add(idsAndNames[i], idsAndNames[i + 1]);
    }
    return model;
  }

  @Test
  void aBadIdIsReportedAndNoSheetsAreGenerated() throws Exception {
    Shell shell = TabTestSupport.tabFolder().getShell();
    ModelController.replaceModel(modelWithStudents("123456", "Ann", "1234567890", "Bob"), null);
    boolean[] reported = new boolean[1];
    // Queued before handleEvent, because that call stays in the report's modal loop until the
    // Escape sent here closes it.
    TabTestSupport.later(1000, () -> {
      // The report is a modal box; the options dialog would have been found instead.
      reported[0] = TabTestSupport.findWindow(GenerateAnswerSheetsDialog.class) == null;
      TabTestSupport.typeKeys(String.valueOf(SWT.ESC));
    });
    new GenerateAnswerSheetsAction(shell).handleEvent(null);
    // Stays false if the options dialog was open when the timer fired.
    assertTrue(reported[0]);
    shell.dispose();
  }

  @Test
  void theClassListIsWrittenAsPreFilledSheets() throws Exception {
    Shell shell = TabTestSupport.tabFolder().getShell();
    ModelController.replaceModel(modelWithStudents("123456", "Ann", "234567", "Bob"), null);
    File pdf = new File(System.getProperty("java.io.tmpdir"), "h8-prefilled-" + System.nanoTime() + ".pdf");
    boolean[] done = new boolean[1];
    // Polls until the options dialog exists. Pressing Generate blocks in the save box's loop, so
    // the typing and the dismiss loop are queued before the press.
    TabTestSupport.whenOpen(GenerateAnswerSheetsDialog.class, dialog -> {
      Shell dialogShell = TabTestSupport.shellOf(dialog);
      TabTestSupport.textAfter(dialogShell, "Id:").setText("999999");
      // After 1.5 s the path, without its extension, and Return go to the focused save box.
      TabTestSupport.later(1500, () -> TabTestSupport.typeKeys(pdf.getPath().replace(".pdf", "") + SWT.CR));
      // Once the file is written, the box telling it cannot be shown here is dismissed.
      Runnable dismiss = new Runnable() {
        @Override
        public void run() {
          if (done[0]) return;
          // Escape is sent only once the file has content, so the save box is not cancelled early.
          // The runnable queues itself again every second until done is set.
          if (pdf.length() > 0) TabTestSupport.typeKeys(String.valueOf(SWT.ESC));
          TabTestSupport.later(1000, this);
        }
      };
      TabTestSupport.later(3000, dismiss);
      TabTestSupport.press(dialogShell, "Generate Pre-Filled Answer Sheets...");
    });
    new GenerateAnswerSheetsAction(shell).handleEvent(null);
    // Stops the dismiss loop once the action has returned. settle then closes any boxes still
    // queued before the file is checked.
    done[0] = true;
    TabTestSupport.settle(2000);
    assertTrue(pdf.length() > 0);
    // The blank sheet, the answer key sheet, then one sheet per student.
    try (PDDocument document = PDDocument.load(pdf)) {
      // With two students the expected count is 2 + 2 = 4.
      assertEquals(4, document.getNumberOfPages());
    }
    shell.dispose();
  }
}

/*
 * Drives the printout tab on a small graded model with one key sheet and one student. It sets the
 * page order, name-image and footnote options and checks them in PrintoutOptions. It exports the
 * detailed results to an .xls file and reads that file back with Apache POI. Native save dialogs
 * are answered with keystrokes scheduled before the click that opens them. The students' printout
 * PDF is written on a worker thread, so the test polls the tab's Link until it reports the file.
 */
package com.altevik.testgrader.ui.printout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.IdentifierKind;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.format.FormattedContentDialog;
import com.altevik.testgrader.ui.grading.TabTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class PrintoutTabTest {

  /**
   * The sheet with id "KEY" is named as the key in the grading info. Ann's answers a, d, c match
   * the key a, b, c on questions 1 and 3, which gives the 2 correct answers checked later.
   */
  private static TestModel gradedModel() {
    TestModel model = new TestModel();
    model.getAnswerSheetDefinition().setNumberOfQuestions(3);
    model.getAnswerSheetDefinition().setNumberOfChoices(4);
    model.getAnswerSheetDefinition().setNumberOfSkips(0);
    model.getAnswerSheets().add(new AnswerSheetBuilder().initialize(3).setId("KEY").setAnswers(new String[] {"a", "b", "c"}).build());
    model.getAnswerSheets().add(new AnswerSheetBuilder().initialize(3).setId("S1").setStudentName("Ann")
        .setAnswers(new String[] {"a", "d", "c"}).build());
    model.getGradingInfo().setId("KEY");
    return model;
  }

  /**
   * Both checks are plain ifs, so every Composite child is searched, in depth-first order.
   */
  private static List<Button> buttons(Composite parent, List<Button> found) {
    for (Control c : parent.getChildren()) {
      if (c instanceof Button) found.add((Button) c);
      if (c instanceof Composite) buttons((Composite) c, found);
    }
    return found;
  }

  private static Button button(Composite parent, String label) {
    for (Button b : buttons(parent, new ArrayList<>())) {
      // Strips '&' mnemonic markers and trims, so "&Name" matches "Name". The first match in
      // depth-first order wins. A missing label throws with the label as the message.
      if (b.getText().replace("&", "").trim().equals(label)) return b;
    }
    throw new IllegalStateException(label);
  }

  private static void click(Button b) {
    // Only sends the Selection event and leaves the button's selection state unchanged. That is
    // why the radio buttons are set by hand before it.
    b.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Answers the save dialog with the path less its extension, which the dialog adds, then dismisses
   * the box that reports the file cannot be shown.
   */
  private static void answerSaveDialog(File file, boolean thenDismissBox) {
    TabTestSupport.later(1500, () -> {
      // The regex drops a trailing dot and lowercase letters, so ".../h8-results-123.xls" is typed
      // as ".../h8-results-123" and then Enter. The Escape follows 2000 ms after the typing.
      TabTestSupport.typeKeys(file.getPath().replaceAll("\\.[a-z]+$", "") + SWT.CR);
      if (thenDismissBox) TabTestSupport.later(2000, () -> TabTestSupport.typeKeys(String.valueOf(SWT.ESC)));
    });
  }

  @Test
  void optionsLabelsPrintoutAndExcelExport() throws Exception {
    // The tab is built before the model is replaced, so the options below are set on the graded
    // model that replaceModel puts in.
    PrintoutUI ui = new PrintoutUI(TabTestSupport.tabFolder());
    ModelController.replaceModel(gradedModel(), null);
    Composite base = (Composite) ui.getTabItem().getControl();

    // Options: order by id, name images only without a name, and a footnote.
    Button byName = button(base, "Name");
    Button byId = button(base, "Id");
    // Name is cleared and Id is set by hand, because click does not change either one. Only Id
    // then gets the Selection event.
    byName.setSelection(false);
    byId.setSelection(true);
    click(byId);
    Combo names = TabTestSupport.first(base, Combo.class);
    // Index 1 of the first Combo in the tab. The test expects it to turn isAlwaysShowNameImage
    // off.
    names.select(1);
    names.notifyListeners(SWT.FocusOut, new Event());
    Text footnote = TabTestSupport.textAfter(base, "Footnote:");
    footnote.setText("See me after class");
    footnote.notifyListeners(SWT.FocusOut, new Event());
    PrintoutOptions options = ModelController.getModel().getPrintoutOptions();
    assertEquals(IdentifierKind.ID, options.getOrderPagesBy());
    assertFalse(options.isAlwaysShowNameImage());
    assertEquals("See me after class", options.getFootnote());

    // Generate Detailed Results for Excel: the four sheets, with Ann's two correct answers.
    File xls = new File(System.getProperty("java.io.tmpdir"), "h8-results-" + System.nanoTime() + ".xls");
    answerSaveDialog(xls, true);
    click(button(base, "Generate Detailed Results for Excel..."));
    // The file is checked right after the click returns. The save dialog has been answered by the
    // keystrokes scheduled above.
    assertTrue(xls.isFile());
    try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
      assertEquals(List.of("Students", "Questions", "Details", "Sources"),
          List.of(book.getSheetName(0), book.getSheetName(1), book.getSheetName(2), book.getSheetName(3)));
      Sheet students = book.getSheet("Students");
      // Row 1, column 0 holds the student id S1, and column 2 holds the 2 correct answers.
      assertEquals("S1", students.getRow(1).getCell(0).getStringCellValue());
      assertEquals(2, (int) students.getRow(1).getCell(2).getNumericCellValue());
    }

    // Edit Labels and Formats: a new student section header is stored in the options.
    TabTestSupport.whenOpen(FormattedContentDialog.class, dialog -> {
      Shell shell = TabTestSupport.shellOf(dialog);
      // The label tabs are the first TabFolder inside the dialog's first TabFolder.
      TabFolder labels = TabTestSupport.first(TabTestSupport.first(shell, TabFolder.class), TabFolder.class);
      for (TabItem item : labels.getItems()) {
        if (item.getText().replace("&", "").trim().equals("Student Section Header")) {
          TabTestSupport.first((Composite) item.getControl(), StyledText.class).setText("Your Result:");
        }
      }
      TabTestSupport.ok(dialog);
    });
    click(button(base, "Edit Labels and Formats..."));
    assertEquals("Your Result:", ModelController.getModel().getPrintoutOptions().getStudentSectionHeader());

    // Generate Students' Printout: the PDF is written on a worker thread and linked when done.
    File pdf = new File(System.getProperty("java.io.tmpdir"), "h8-printout-" + System.nanoTime() + ".pdf");
    // false means no box follows this save dialog, so nothing is left to dismiss.
    answerSaveDialog(pdf, false);
    click(button(base, "Generate Students' Printout..."));
    Link link = TabTestSupport.first(base, Link.class);
    // Polls up to 30000 ms for the worker thread's result to appear in the Link. Only then is the
    // file length checked.
    assertTrue(TabTestSupport.waitFor(30000, () -> link.getText().contains("has been generated")));
    assertTrue(pdf.length() > 0);
    // Lets pending work settle for 1000 ms before the tab is closed.
    TabTestSupport.settle(1000);
    TabTestSupport.close(ui);
  }
}

/*
 * Drives the answer-sheet preparation tab through its SWT widgets and checks the answer-sheet
 * definition in the shared model that ModelController holds. Each test first puts a fresh
 * TestModel into ModelController and only then builds PrepareAnswerSheetUI on it. Fields are
 * changed by setting a widget value and then sending a FocusOut through commit, sometimes after a
 * Selection event. Dialogs and message boxes are answered by callbacks handed to TabTestSupport
 * before the button press or commit that opens them. The second test also writes a preview PDF and
 * an answer-sheet PDF and checks that the files hold data.
 */
package com.altevik.testgrader.ui.prepsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.format.FontPickerDialog;
import com.altevik.testgrader.ui.format.FormattedContentDialog;
import com.altevik.testgrader.ui.grading.TabTestSupport;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.prepsheet.preview.PrepsheetFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

class PrepareAnswerSheetTabTest {

  /**
   * Sends a FocusOut with an empty Event, which is what makes the tab store the field in these
   * tests. Setting the text or selection alone leaves the model unchanged.
   */
  private static void commit(Control control) {
    control.notifyListeners(SWT.FocusOut, new Event());
  }

  @Test
  void editingTheFieldsChangesTheDefinition() throws Exception {
    ModelController.replaceModel(new TestModel(), null);
    PrepareAnswerSheetUI ui = new PrepareAnswerSheetUI(TabTestSupport.tabFolder());
    // The assertions read this same def object later, so they pass only if the tab edits it in
    // place.
    AnswerSheetDefinition def = ModelController.getModel().getAnswerSheetDefinition();

    ui.titleText.setText("Unit Quiz");
    commit(ui.titleText);
    ui.idRowsSpinner.setSelection(7);
    commit(ui.idRowsSpinner);
    ui.idTypeCombo.select(1);
    commit(ui.idTypeCombo);
    ui.idPromptText.setText("Your number");
    commit(ui.idPromptText);
    // Sets the opposite of the current value, so the assertion can tell a change from the default.
    // Both a Selection and a FocusOut event are then sent.
    ui.useIdBoxes.setSelection(!def.isUseIdBoxes());
    boolean boxes = ui.useIdBoxes.getSelection();
    ui.useIdBoxes.notifyListeners(SWT.Selection, new Event());
    commit(ui.useIdBoxes);
    ui.questionCountSpinner.setSelection(30);
    commit(ui.questionCountSpinner);
    ui.choicesSpinner.setSelection(4);
    commit(ui.choicesSpinner);
    ui.skipSpinner.setSelection(2);
    // The skip spinner gets a Selection event before its commit, and the required-questions field
    // is expected to be visible afterwards.
    ui.skipSpinner.notifyListeners(SWT.Selection, new Event());
    commit(ui.skipSpinner);
    // "1-5" is a range with both ends included, giving the set {1, 2, 3, 4, 5}. "7, 9" is a comma
    // list that may hold spaces.
    ui.requiredQuestionsText.setText("1-5");
    commit(ui.requiredQuestionsText);
    ui.multiMarkText.setText("7, 9");
    commit(ui.multiMarkText);
    ui.footerText.setText("Good luck");
    commit(ui.footerText);
    // 1 - ordinal gives 1 when the current size has ordinal 0, and 0 when it has ordinal 1. The
    // combo therefore moves off the model's value. The later check maps the combo index straight
    // onto PaperSize.values().
    ui.paperSizeCombo.select(1 - def.getPaperSize().ordinal());
    commit(ui.paperSizeCombo);

    assertEquals("Unit Quiz", def.getTitle());
    assertEquals(7, def.getNumberOfIdRows());
    assertEquals(IdType.values()[1], def.getIdType());
    assertEquals("Your number", def.getIdPrompt());
    assertEquals(boxes, def.isUseIdBoxes());
    assertEquals(30, def.getNumberOfQuestions());
    assertEquals(4, def.getNumberOfChoices());
    assertEquals(2, def.getNumberOfSkips());
    assertTrue(ui.requiredQuestionsText.getVisible());
    assertEquals(Set.of(1, 2, 3, 4, 5), def.getRequiredQuestions());
    assertEquals(Set.of(7, 9), def.getMultiCircleQuestions());
    assertEquals("Good luck", def.getFooter());
    assertEquals(PaperSize.values()[ui.paperSizeCombo.getSelectionIndex()], def.getPaperSize());
    // A footer that Edit Formatted Content changed shows in the field, so the next commit keeps it.
    def.setFooter("Turn over");
    // The footer field is checked right after the post, so the handler has updated it by the time
    // post returns.
    EventBusProvider.getEventBus().post(new AnswerSheetDefinitionChangedEvent("Format", def, def));
    assertEquals("Turn over", ui.footerText.getText());
    // Dispatches queued UI events until none are left, so nothing from the post is still pending
    // for the next step.
    while (ui.footerText.getDisplay().readAndDispatch()) { }

    // A question beyond the 30 on the sheet is refused with a message, and the model keeps its value.
    boolean[] reported = new boolean[1];
    // Runs after 1000 ms, sets the flag and types Escape to close the box that rejecting "1-50"
    // opens. The assertion at 105 needs this to have run by the time the commit returns.
    TabTestSupport.later(1000, () -> {
      reported[0] = true;
      TabTestSupport.typeKeys(String.valueOf(SWT.ESC));
    });
    // 50 is beyond the 30 questions set on the spinner above.
    ui.requiredQuestionsText.setText("1-50");
    commit(ui.requiredQuestionsText);
    assertTrue(reported[0]);
    assertEquals(Set.of(1, 2, 3, 4, 5), def.getRequiredQuestions());
    // The text the model holds, so that closing the shell, which takes the focus away, saves nothing.
    ui.requiredQuestionsText.setText("1-5");
    TabTestSupport.close(ui);
  }

  @Test
  void generateEditFormattedContentAndListFonts() throws Exception {
    TestModel model = new TestModel();
    // Six ID rows and NUMBERS_ONLY are set before replaceModel, so the tab is built from them.
    model.getAnswerSheetDefinition().setNumberOfIdRows(6);
    model.getAnswerSheetDefinition().setIdType(IdType.NUMBERS_ONLY);
    ModelController.replaceModel(model, null);
    PrepareAnswerSheetUI ui = new PrepareAnswerSheetUI(TabTestSupport.tabFolder());

    // Edit Formatted Content: a footer style is validated, listed fonts are offered, and OK stores it.
    List<String> fonts = new ArrayList<>();
    int[] fontColumnWidth = {0};
    // Registered before the press at the end of the test that opens the dialog. The font-picker
    // callback inside is likewise registered before "Available Fonts..." is pressed.
    TabTestSupport.whenOpen(FormattedContentDialog.class, dialog -> {
      Shell shell = TabTestSupport.shellOf(dialog);
      // Starts from the first StyledText. Any editable StyledText whose text equals the stored
      // format, or empty when there is none, replaces it. If several match, the last in
      // depth-first order wins.
      StyledText styles = TabTestSupport.first(shell, StyledText.class);
      for (Control c : styledTexts(shell, new ArrayList<>())) {
        if (((StyledText) c).getText().equals(ExamUtils.formatOrEmpty(model.getAnswerSheetDefinition().getFormatAndLayout()))
            && ((StyledText) c).getEditable()) {
          styles = (StyledText) c;
        }
      }
      // The stored format is later checked for "font-size: 9", which shows that OK kept this text.
      styles.setText("footer {\n    font-family: Helvetica;\n    font-size: 9\n}\n");
      TabTestSupport.press(shell, "Validate");
      TabTestSupport.whenOpen(FontPickerDialog.class, picker -> {
        Table table = TabTestSupport.first(TabTestSupport.shellOf(picker), Table.class);
        // While the system fonts load, Font Info on the placeholder row has no font to show.
        int last = table.getItemCount() - 1;
        if (table.getItem(last).getText().trim().startsWith("Loading")) {
          table.setSelection(last);
          TabTestSupport.press(TabTestSupport.shellOf(picker), "Font Info...");
        }
        try {
          // Waits up to 20000 ms until no row starts with "Loading". An interrupt is rethrown
          // unchecked.
          TabTestSupport.waitFor(20000, () -> Arrays.stream(table.getItems()).noneMatch(i -> i.getText().trim().startsWith("Loading")));
        } catch (InterruptedException e) {
          throw new IllegalStateException(e);
        }
        for (TableItem item : table.getItems()) fonts.add(item.getText().trim());
        // Read before Close. It must be above zero, so the single column takes up space.
        fontColumnWidth[0] = table.getColumn(0).getWidth();
        TabTestSupport.press(TabTestSupport.shellOf(picker), "Close");
      });
      TabTestSupport.press(shell, "Available Fonts...");
      TabTestSupport.ok(dialog);
    });
    TabTestSupport.press(ui.formatsGroup, "Edit Formatted Content...");
    assertTrue(ModelController.getModel().getAnswerSheetDefinition().getFormatAndLayout().getFormat().contains("font-size: 9"));
    assertTrue(fonts.contains("Helvetica") && fonts.contains("Courier"));
    assertTrue(fontColumnWidth[0] > 0, "the font list's one column fills the table");
    // The dialog's Preview writes the stored format's sheet without barcodes.
    File preview = File.createTempFile("GYTPreview-", ".pdf");
    // Builds the preview from the definition as re-read from ModelController after OK.
    assertTrue(new PrepsheetFormat(ModelController.getModel().getAnswerSheetDefinition()).generatePreview(preview));
    assertTrue(preview.length() > 0);
    // Having more rows than FontFamily values shows that entries were added beyond the built-in
    // families.
    assertTrue(fonts.size() > FontFamily.values().length, "system fonts are listed after the built-in ones");

    // Generate Answer Sheet writes the PDF.
    File pdf = File.createTempFile("h8-sheet", ".pdf");
    // generateSheet is static and takes the file and model directly. Its boolean result must be
    // true, while dismissingBoxes answers any box it shows.
    assertTrue(TabTestSupport.dismissingBoxes(() -> PrepareAnswerSheetUI.generateSheet(pdf, model)));
    // A PDF file begins with the bytes "%PDF".
    assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));

    TabTestSupport.close(ui);
  }

  /**
   * Collects in depth-first order. The else keeps the search out of a StyledText's own children,
   * since StyledText is itself a Composite in SWT.
   */
  private static List<Control> styledTexts(Composite parent, List<Control> found) {
    for (Control c : parent.getChildren()) {
      if (c instanceof StyledText) found.add(c);
      else if (c instanceof Composite) styledTexts((Composite) c, found);
    }
    return found;
  }
}

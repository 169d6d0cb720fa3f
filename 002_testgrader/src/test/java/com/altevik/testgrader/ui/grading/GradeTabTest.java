/*
 * Drives the Grade tab on a three-sheet model with KEY chosen as the answer key. It then works
 * each toolbar dialog in turn, checking the table and the computed results. Each dialog is handled
 * by a callback given to TabTestSupport.whenOpen before the toolbar click that opens it; the
 * callback fills the fields and presses OK. The changes pile up in the model, so each later
 * expected number includes the earlier steps, such as Bob's extra correct answer.
 */
package com.altevik.testgrader.ui.grading;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.grading.TestResult;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class GradeTabTest {

  /**
   * Four questions with four choices and no skips. Ann matches the key. Bob gets q1 and q4,
   * answers c on q2 and leaves q3 blank: 2 correct, 1 incorrect, 1 skipped.
   */
  static TestModel gradedModel() {
    TestModel model = new TestModel();
    AnswerSheetDefinition def = model.getAnswerSheetDefinition();
    def.setNumberOfQuestions(4);
    def.setNumberOfChoices(4);
    def.setNumberOfSkips(0);
    model.getAnswerSheets().add(sheet("KEY", "Key", "a", "b", "c", "d"));
    model.getAnswerSheets().add(sheet("S1", "Ann", "a", "b", "c", "d"));
    model.getAnswerSheets().add(sheet("S2", "Bob", "a", "c", "", "d"));
    return model;
  }

  static com.altevik.testgrader.model.GradedSheet sheet(String id, String name, String... answers) {
    return new AnswerSheetBuilder().initialize(answers.length).setId(id).setStudentName(name).setAnswers(answers).build();
  }

  /**
   * Matches the id in column 0 or 1, because column 0 has an empty header and the id sits in
   * column 1. Returns all cells trimmed, or null when no row matches.
   */
  private static String[] row(Table table, String id) {
    for (TableItem item : table.getItems()) {
      if (item.getText(0).equals(id) || item.getText(1).equals(id)) {
        String[] cells = new String[table.getColumnCount()];
        for (int i = 0; i < cells.length; i++) cells[i] = item.getText(i).trim();
        return cells;
      }
    }
    return null;
  }

  private static List<String> headers(Table table) {
    List<String> list = new ArrayList<>();
    for (TableColumn c : table.getColumns()) list.add(c.getText());
    return list;
  }

  /**
   * Throws when no item has the exact text, so a renamed button fails the test instead of doing
   * nothing.
   */
  private static void click(ToolBar bar, String text) {
    for (ToolItem item : bar.getItems()) {
      if (item.getText().equals(text)) {
        item.notifyListeners(SWT.Selection, new Event());
        return;
      }
    }
    throw new IllegalStateException(text);
  }

  /** Loads the CSV file in the Letter Grades dialog and closes it with OK. */
  private static void loadLetterGrades(ToolBar bar, File csv) {
    TabTestSupport.whenOpen(GradeTableDialog.class, dialog -> {
      dialog.loadFile(csv.getPath());
      TabTestSupport.ok(dialog);
    });
    click(bar, "Letter Grades...");
  }

  private static TestResult result(String id) {
    return ComputedModelController.getComputedModel().getTestResult(id);
  }

  @Test
  void choosingTheKeyFillsTheTableAndTheBarDialogsChangeTheGrades() throws Exception {
    ModelController.replaceModel(gradedModel(), null);
    GradeUI ui = new GradeUI(TabTestSupport.tabFolder());
    ui.selectAnswerSheet("KEY");

    Composite base = (Composite) ui.getTabItem().getControl();
    Table table = TabTestSupport.first(base, Table.class);
    ToolBar bar = TabTestSupport.first(base, ToolBar.class);
    // The first header is empty, and Letter Grade is last, at index 9.
    assertEquals(List.of("", "id", "StudentName", "# Correct", "# Incorrect", "# Skipped", "Pct Correct", "Score",
        "Total Score", "Letter Grade"), headers(table));
    // Only two rows for three sheets: the chosen key sheet is left out.
    assertEquals(2, table.getItemCount());
    // Bob: 2 of 4 correct gives 0.5 as Pct Correct, Score and Total Score.
    assertArrayEquals(new String[] {"S2", "Bob", "2", "1", "1", "0.5", "0.5", "0.5"},
        java.util.Arrays.copyOfRange(row(table, "S2"), 1, 9));

    // Letter grades: a table loaded from CSV grades Ann (100%) A and Bob (50%) F.
    File csv = File.createTempFile("grades", ".csv");
    // Each line is a letter and its lowest value. Bob's 50 is below B's 60, so he only reaches F's
    // 0.
    Files.writeString(csv.toPath(), "A,90\nB,60\nF,0\n");
    loadLetterGrades(bar, csv);
    assertEquals("A", row(table, "S1")[9]);
    assertEquals("F", row(table, "S2")[9]);
    // The same kind of table written as fractions: Bob's 50% is a B over 0.4.
    Files.writeString(csv.toPath(), "A,0.9\nB,0.4\nF,0\n");
    // Loading again replaces the earlier table, as Bob's new B shows.
    loadLetterGrades(bar, csv);
    assertEquals("B", row(table, "S2")[9]);

    // Additional answers: "c" also counts for question 2, so Bob has 3 correct.
    TabTestSupport.whenOpen(InputDialog.class, dialog -> {
      Shell shell = TabTestSupport.shellOf(dialog);
      // The format is the question number, a colon, then the accepted answers separated by commas.
      TabTestSupport.first(shell, Text.class).setText("2:b,c");
      TabTestSupport.ok(dialog);
    });
    click(bar, "Additional Answers...");
    // Index 3 is # Correct; Bob's c on question 2 now counts, taking him from 2 to 3.
    assertEquals("3", row(table, "S2")[3]);

    // Bonus points: a column worth 10% of the total, Bob earning its full value.
    TabTestSupport.whenOpen(ExtraPointsDialog.class, dialog -> {
      Shell shell = TabTestSupport.shellOf(dialog);
      TabTestSupport.textAfter(shell, "Name:").setText("Homework");
      TabTestSupport.textAfter(shell, "Percent of Total Score:").setText("10");
      TabTestSupport.textAfter(shell, "Max Value:").setText("5");
      // The id is given in lower case, yet the bonus reaches S2.
      TabTestSupport.textAfter(shell, "Student Bonus Values (one \"id, value\" per line):").setText("s2, 5\n");
      TabTestSupport.press(shell, "Set Column");
      TabTestSupport.ok(dialog);
    });
    double before = result("S2").getTotalScore();
    click(bar, "Bonus Points...");
    // A full 5 of a maximum 5, at 10% of the total, adds 0.1 to the total score.
    assertEquals(before + 0.1, result("S2").getTotalScore(), 1e-9);
    // The new column takes index 8, where Total Score was, so the bonus column sits between Score
    // and Total Score.
    assertEquals("Homework", headers(table).get(8));
    assertEquals("0.1", row(table, "S2")[8]);

    // Percent values: question 1 worth 40% instead of 25%, shown as a percentage.
    List<String> percents = new ArrayList<>();
    TabTestSupport.whenOpen(PercentValuesDialog.class, dialog -> {
      Shell shell = TabTestSupport.shellOf(dialog);
      TabTestSupport.textAfter(shell, "List of the Questions\n(to specify a range use dash, e.g., 5-10):").setText("1");
      TabTestSupport.textAfter(shell, "Value of Each\nQuestion (%)").setText("40");
      TabTestSupport.press(shell, "Set Values");
      // The first row of the dialog's table should show 40.0 in both of columns 2 and 3 after Set
      // Values.
      TableItem first = TabTestSupport.first(shell, Table.class).getItem(0);
      percents.addAll(List.of(first.getText(2).trim(), first.getText(3).trim()));
      TabTestSupport.ok(dialog);
    });
    click(bar, "Percent Values...");
    assertEquals(List.of("40.0", "40.0"), percents);
    // Bob's three right answers are worth 40 + 25 + 25 (the total of 115 is not rescaled).
    assertEquals(0.9, result("S2").getScore(), 1e-9);
    // Index 7 is Score, which is unchanged by the bonus column, so it shows the same 0.9.
    assertEquals("0.9", row(table, "S2")[7]);
    TabTestSupport.close(ui);
  }
}

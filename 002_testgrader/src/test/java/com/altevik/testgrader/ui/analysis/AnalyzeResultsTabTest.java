package com.altevik.testgrader.ui.analysis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.grading.ComputedModelController;
import com.altevik.testgrader.ui.grading.TabTestSupport;
import com.altevik.testgrader.ui.table.TableHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

class AnalyzeResultsTabTest {

  private static List<String> headers(Table table) {
    List<String> list = new ArrayList<>();
    for (TableColumn c : table.getColumns()) if (c.getWidth() > 0 || !c.getText().isEmpty()) list.add(c.getText());
    return list;
  }

  private static String[] cells(TableItem item, int count) {
    String[] cells = new String[count];
    for (int i = 0; i < count; i++) cells[i] = item.getText(i + 1).trim();
    return cells;
  }

  private static TestModel model(int choices) {
    TestModel model = new TestModel();
    model.getAnswerSheetDefinition().setNumberOfQuestions(2);
    model.getAnswerSheetDefinition().setNumberOfChoices(choices);
    model.getAnswerSheetDefinition().setNumberOfSkips(0);
    String[][] answers = {{"a", "b"}, {"a", "b"}, {"a", "c"}, {"b", ""}};
    for (int i = 0; i < answers.length; i++) {
      model.getAnswerSheets().add(new AnswerSheetBuilder().initialize(2).setId("S" + i).setAnswers(answers[i]).build());
    }
    model.getGradingInfo().setId("S0");
    return model;
  }

  @Test
  void eachQuestionShowsKeyPercentagesChoicesAndCorrelation() throws Exception {
    TestModel model = model(4);
    AnalyzeResultsUI ui = new AnalyzeResultsUI(TabTestSupport.tabFolder());
    Table table = TabTestSupport.first((Composite) ui.getTabItem().getControl(), Table.class);
    table.setSize(700, 300);
    ModelController.replaceModel(model, null);
    ui.onSelected();

    // the last column fills the width the others leave, without running past the table's edge
    assertEquals(table.getClientArea().width, java.util.Arrays.stream(table.getColumns()).mapToInt(TableColumn::getWidth).sum());
    assertEquals(List.of("q", "a", "% Correct", "% Incorrect", "% Skipped", "% a", "% b", "% c", "% d", "ρ [GD v Oth]"),
        headers(table));
    assertEquals(2, table.getItemCount());
    // Question 2 of the three graded sheets (the key sheet is left out): b, c and a skip.
    String[] q2 = cells(table.getItem(1), 9);
    assertEquals("B", q2[1].toUpperCase());
    assertArrayEquals(new String[] {"33.3%", "33.3%", "33.3%", "0%", "33.3%", "33.3%", "0%"},
        java.util.Arrays.copyOfRange(q2, 2, 9));

    // With five choices and skips the choice and correlation columns are rebuilt.
    model.getAnswerSheetDefinition().setNumberOfChoices(5);
    model.getAnswerSheetDefinition().setNumberOfSkips(1);
    EventBusProvider.getEventBus().post(new AnswerSheetDefinitionChangedEvent("numberOfChoicesPerQuestion", 4, 5));
    ui.onSelected();
    assertEquals(List.of("q", "a", "% Correct", "% Incorrect", "% Skipped", "% a", "% b", "% c", "% d", "% e",
        "ρ [GD v BD]", "ρ [GD v Oth]", "ρ [Oth v BD]"), headers(table));

    // Once GTK has laid the shown table out, a model with another choice count comes in
    // (File > Open or New): the kept columns are fitted again, not left at width 0.
    table.setSize(690, 300);
    TabTestSupport.settle(500);
    ModelController.replaceModel(model(3), null);
    ComputedModelController.getComputedModel(); // as the other tabs do: its GradingFlagEvent refreshes the shown tab
    assertTrue(TableHelper.findColumn(table, "q").getWidth() > 0);
    TabTestSupport.close(ui);
  }
}

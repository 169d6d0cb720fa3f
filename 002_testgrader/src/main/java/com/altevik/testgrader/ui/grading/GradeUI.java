/*
 * Builds the Grade tab. It holds a combo for choosing which answer sheet supplies the correct
 * answers, the grading menu bar, and a results table of TestResult rows taken from
 * ComputedModelController. Event-bus subscribers mostly set refreshPending. onSelected then
 * rebuilds the combo, syncs the bonus columns and refreshes the table, but only while that flag is
 * set. Choosing a sheet in the combo checks it with ExamUtils.isValidSkips, updates the grader
 * sheet id, notifies ComputedModelController and posts an id-change event. Row selections are
 * posted as TestResultHolder, and AnswerSheetHolder events select the matching row here.
 */
package com.altevik.testgrader.ui.grading;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.core.events.AppEvent;
import com.altevik.testgrader.grading.TestResult;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.GradeScale;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.model.ScoreFormatter;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.AnswerSheetHolder;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.GradingFlagEvent;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.events.ReadOnlyAnswerSheetsEvent;
import com.altevik.testgrader.ui.events.SetChangedEvent;
import com.altevik.testgrader.ui.events.TestResultHolder;
import com.altevik.testgrader.ui.table.RowFilter;
import com.altevik.testgrader.ui.table.TableHelper;
import com.altevik.testgrader.ui.table.ValueFormatter;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.loadsheets.HighlightColorProvider;
import com.altevik.testgrader.ui.loadsheets.LoadSheetColumns;
import com.altevik.testgrader.ui.TabPage;
import com.altevik.testgrader.i.text.TextUtils;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes and displays the grades.
 */
public class GradeUI extends TabPage {

  private static final Logger log = LoggerFactory.getLogger("ui.grading.Grade");

  private Combo gradeSheetCombo;
  private TableViewer resultsViewer;
  /**
   * Starts true, so the first onSelected fills the combo and table. Each subscriber sets it again,
   * and onSelected clears it only after a full refresh.
   */
  private boolean refreshPending = true;

  public GradeUI(final TabFolder tabFolder) {
    super(tabFolder, "Grade");

    // build() must have created resultsViewer by this point, or this call fails.
    resultsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public final void selectionChanged(final SelectionChangedEvent event) {
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        // Empty selections post nothing. Otherwise the first selected result is broadcast.
        if (!selection.isEmpty()) {
          TestResult testResult = (TestResult) selection.getFirstElement();
          EventBusProvider.getEventBus().post(new TestResultHolder(testResult));
        }
      }
    });
  }

  @Override
  public final void build() {
    getTabItem().setToolTipText("Grade the test");

    Composite base = new Composite(getTabFolder(), SWT.NONE);
    base.setLayout(new FormLayoutBuilder().useDefaults().build());

    Label label = new Label(base, SWT.NONE);
    label.setText("Select answer sheet with correct answers:");

    gradeSheetCombo = new Combo(base, SWT.DROP_DOWN | SWT.READ_ONLY);
    // A blank placeholder gives the combo a selection until onSelected fills it with the real
    // sheet ids.
    gradeSheetCombo.add("");
    gradeSheetCombo.select(0);
    gradeSheetCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent e) {
        String selectedAnswerSheet = gradeSheetCombo.getText();
        // selectAnswerSheet may reject the choice and move the combo back to the current grader
        // sheet.
        selectAnswerSheet(selectedAnswerSheet);
      }
    });

    GradingMenuBar mainMenu = new GradingMenuBar(this, base);

    resultsViewer = new TableViewer(base, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
    resultsViewer.setContentProvider(new ArrayContentProvider());
    populateColumns();
    Table resultsTable = resultsViewer.getTable();
    resultsTable.setHeaderVisible(true);
    resultsTable.setLinesVisible(true);
    resultsTable.pack();

    ToolBar mainToolBar = mainMenu.getToolBar();
    new FormDataBuilder().setTop(gradeSheetCombo, 0, SWT.CENTER).applyTo(label);
    new FormDataBuilder().setLeft(label, 5).setTop(mainToolBar, 0, SWT.CENTER).useCharWidth(12).applyTo(gradeSheetCombo);
    new FormDataBuilder().setRight(100).applyTo(mainToolBar);
    new FormDataBuilder().setTop(gradeSheetCombo, 8).setBottom(100).setLeft(0).setRight(100).applyTo(resultsViewer.getTable());

    getTabItem().setControl(base);
  }

  private void populateColumns() {
    TableHelper columnBuilder = new TableHelper(resultsViewer);
    // Each table row is a TestResult. The highlighter is handed the GradedSheet behind the row.
    HighlightColorProvider skippedColumns = new HighlightColorProvider(getDisplay2(), new RowFilter() {
      @Override
      public final GradedSheet asRow(final Object modelObject) {
        TestResult result = (TestResult) modelObject;
        GradedSheet answerSheet = result.getAnswerSheet();
        return answerSheet;
      }
    });
    columnBuilder.setHighlighter(skippedColumns);
    TableHelper.installHighlighter(resultsViewer.getTable(), skippedColumns.getHighlighter());
    columnBuilder.initialize();
    columnBuilder.addTextColumn("id", "id");
    columnBuilder.addTextColumn("StudentName", "studentName");
    columnBuilder.addNumberColumn("# Correct", "numberOfCorrectAnswers");
    columnBuilder.addNumberColumn("# Incorrect", "numberOfIncorrectAnswers");
    LoadSheetColumns.addSkippedColumn(resultsViewer, skippedColumns);
    columnBuilder.addFormattedColumn("Pct Correct", "pct");
    columnBuilder.addFormattedColumn("Score", "score");
    // One bonus column is added per BonusColumn, bound to bonusPoints[0], bonusPoints[1] and so
    // on. They sit between "Score" and "Total Score", and syncBonusColumns locates them by exactly
    // that position.
    List<BonusColumn> bonusColumns = ModelController.getModel().getGradingInfo().getBonusColumns();
    int index = 0;
    for (BonusColumn extraPoints : bonusColumns) {
      columnBuilder.addFormattedColumn(extraPoints.getName(), "bonusPoints[" + index++ + "]");
    }
    columnBuilder.addFormattedColumn("Total Score", "totalScore");
    // Reads totalScore again, but PercentFormatter renders it as a letter from the model's grade
    // table.
    columnBuilder.addFormattedColumn("Letter Grade", "totalScore").setFormat(new PercentFormatter()).setAlignment(SWT.CENTER);
  }

  private void syncBonusColumns() {
    Table table = resultsViewer.getTable();

    int scoreColumnIndex = TableHelper.findColumnIndex(table, "Score");
    int totalScoreIndex = TableHelper.findColumnIndex(table, "Total Score");
    // Counts the columns strictly between the two headers. For example, Score at index 6 and Total
    // Score at index 9 give 2 bonus columns. The result is used only when both headers are found.
    int currentColumnCount = totalScoreIndex - scoreColumnIndex - 1;
    if ((scoreColumnIndex != -1) && (totalScoreIndex != -1)) {
      List<BonusColumn> gradingScheme = ModelController.getModel().getGradingInfo().getBonusColumns();
      // A different count changes the bonusPoints[i] bindings, so all columns are rebuilt. With
      // the same count, only the headers are renamed.
      if (gradingScheme.size() != currentColumnCount) {
        rebuildColumns();
      } else {
        for (int i = 0; i < currentColumnCount; i++) {
          BonusColumn extraPoints = gradingScheme.get(i);
          TableColumn column = table.getColumn(scoreColumnIndex + 1 + i);
          if (!extraPoints.getName().equals(column.getText())) {
            column.setText(extraPoints.getName());
          }
        }
      }
    } else {
      // Either header missing means the bonus columns cannot be located, so the table is rebuilt
      // from scratch.
      log.error("Failed to find bouns columns -- unable to find \"Score\" and \"Total Score\" columns.");
      rebuildColumns();
    }
  }

  private void rebuildColumns() {
    // Painting is suspended while every column is disposed and recreated. Column properties are
    // cleared first, because the columns they describe are about to disappear.
    resultsViewer.getTable().setRedraw(false);
    resultsViewer.setColumnProperties(new String[] {});
    for (TableColumn column : resultsViewer.getTable().getColumns()) {
      column.dispose();
    }
    populateColumns();
    resultsViewer.getTable().setRedraw(true);
  }

  @Override
  protected final Logger getLogger() {
    return log;
  }

  protected final void editLetterGrades() {
    // The dialog works on a GradeScale built from the model's table. The model is replaced only on
    // OK, and only when the result differs.
    GradeScale currentGradeScale = new GradeScale(ModelController.getModel().getLetterGradeTable());
    GradeTableDialog gradeTableFileName = new GradeTableDialog(getShell(), currentGradeScale);
    if (gradeTableFileName.open() == Window.OK) {
      ScoreFormatter newGradeScale = gradeTableFileName.getGradeTable();
      if (!ModelController.getModel().getLetterGradeTable().equals(newGradeScale)) {
        ModelController.getModel().setLetterGradeTable(newGradeScale);
        // Refreshing relabels the Letter Grade column, whose PercentFormatter reads the model's
        // table on every format call.
        resultsViewer.refresh();

        final class LetterGradeTableLoaded implements AppEvent {
        }
        // The event is a local type that only AppEvent subscribers can receive, since Guava's
        // EventBus also delivers to supertype subscribers.
        EventBusProvider.getEventBus().post(new LetterGradeTableLoaded());
      }
    }
  }

  @Override
  protected final void onSelected() {
    log.debug("UI update is {}needed.", TextUtils.notPrefix(refreshPending));
    if (refreshPending) {
      Collection<String> answerSheetIds = ModelController.getModel().getAnswerSheets().getKeys();
      String selectedAnswerSheetId = ModelController.getModel().getGradingInfo().getId();

      gradeSheetCombo.setRedraw(false);
      gradeSheetCombo.removeAll();
      int index = 0;
      int selectItemIndex = -1;
      // Rebuilds the combo from the model's answer sheet keys and remembers the position of the
      // current grader sheet id.
      for (String answerSheetId : answerSheetIds) {
        gradeSheetCombo.add(answerSheetId);
        if (answerSheetId.equals(selectedAnswerSheetId)) {
          selectItemIndex = index;
        }
        index++;
      }
      // When no key matches the grader id, a blank entry is inserted at the top and selected.
      if (selectItemIndex == -1) {
        gradeSheetCombo.add("", 0);
        selectItemIndex = 0;
      }
      gradeSheetCombo.select(selectItemIndex);
      gradeSheetCombo.pack(true);
      gradeSheetCombo.setRedraw(true);

      // Columns are synced before the input is reset, so the bonus bindings match the rows being
      // shown.
      syncBonusColumns();
      refreshTable(false);
      refreshPending = false;
    }
  }

  protected final void selectAnswerSheet(final String selectedAnswerSheetId) {
    GraderSheet gradingSchemeSheet = ModelController.getModel().getGradingInfo();
    // Re-choosing the current grader sheet, as judged by ExamUtils.sameId, does nothing.
    boolean selectionChanged = !ExamUtils.sameId(selectedAnswerSheetId, gradingSchemeSheet.getId());
    if (selectionChanged) {
      GradedSheet newGradingSheet = ModelController.getModel().getAnswerSheets().get(selectedAnswerSheetId);
      // A sheet that fails ExamUtils.isValidSkips is refused with a message, and the combo is
      // pointed back at the current grader sheet id.
      if (!ExamUtils.isValidSkips(ModelController.getModel(), newGradingSheet)) {
        new MessageDialog2()
        .setTitle("Grader Sheet with Missing Answers")
        .logError("Please select answer sheet where all answers are specified.")
        .show();
        gradeSheetCombo.select(gradeSheetCombo.indexOf(gradingSchemeSheet.getId()));
      } else {
        String oldGraderId = gradingSchemeSheet.getId();
        // The id is stored before ComputedModelController is told, and the posted event carries
        // both ids in normalized form.
        gradingSchemeSheet.setId(selectedAnswerSheetId);
        ComputedModelController.getInstance().onGraderIdChanged(oldGraderId, selectedAnswerSheetId);

        final class GraderSheetIdChanged extends SetChangedEvent {
          public GraderSheetIdChanged(final String oldId, final String newId) {
            super("GraderSheetIdChanged", ExamUtils.normalizeId(oldId), ExamUtils.normalizeId(newId));
          }
        }
        EventBusProvider.getEventBus().post(new GraderSheetIdChanged(oldGraderId, selectedAnswerSheetId));
      }
    }
  }

  final void refreshTable(final boolean forcePaint) {
    List<TestResult> resultList = ComputedModelController.getComputedModel().getTestResults();
    GradedSheet selectedAnswerSheet = ModelController.getModel().getSelectedAnswerSheet();
    // With no selected answer sheet, the results are shown without the skipped-answer check.
    if (selectedAnswerSheet == null) {
      resultsViewer.setInput(resultList);
      return;
    }

    // An invalid selected sheet shows the message and leaves the current table input unchanged.
    if (!ExamUtils.isValidSkips(ModelController.getModel(), selectedAnswerSheet)) {
      new MessageDialog2()
      .setTitle("Grader Sheet with Missing Answers")
      .logError("Please select answer sheet where all answers are specified.")
      .show();
    } else {
      resultsViewer.setInput(resultList);
      TableHelper.packColumns(resultsViewer.getTable());
    }
  }

  @Subscribe
  public void listenToAnswerSheetsChange(final ReadOnlyAnswerSheetsEvent readOnlyAnswerSheetsEvent) {
    // Only marks the tab as stale. The work happens in onSelected, the next time the tab is shown
    // or a flagged event forces it.
    refreshPending = true;
  }

  @Subscribe
  public void listenToModelLoadedEvent(final ModelPairEvent modelLoadedEvent) {
    // On a model load, bonus columns and input are updated right away. onSelected then runs a full
    // refresh, because the flag was just set.
    refreshPending = true;
    syncBonusColumns();
    resultsViewer.setInput(ComputedModelController.getComputedModel().getTestResults());
    TableHelper.packColumns(resultsViewer.getTable());
    onSelected();
  }

  @Subscribe
  public void listenToComputedModelChange(final GradingFlagEvent computedModelChangedParam) {
    refreshPending = true;
    log.debug("Computed model changed.");
    // Updates immediately if the tab is visible or the event's flag asks for it. Otherwise the
    // refresh waits for the tab to be selected.
    if (isSelected() || computedModelChangedParam.getFlag()) {
      onSelected();
    }
  }

  @Subscribe
  public void listenToLoadFormsTableSelectionChanged(final AnswerSheetHolder studentTestEvent) {
    GradedSheet gradedSheet = studentTestEvent.getAnswerSheet();
    // Defaults to true, so an empty table selection always moves to the incoming sheet. A row with
    // the same id is left selected.
    boolean selectionChanged = true;
    StructuredSelection selection = (StructuredSelection) resultsViewer.getSelection();
    if (!selection.isEmpty()) {
      TestResult selectedResult = (TestResult) selection.getFirstElement();
      selectionChanged = !selectedResult.getId().equals(gradedSheet.getId());
    }
    if (selectionChanged) {
      TestResult result = ComputedModelController.getComputedModel().getTestResult(gradedSheet.getId());
      if (result != null) {
        // Passing true makes the viewer scroll so that the selected row is visible.
        resultsViewer.setSelection(new StructuredSelection(result), true);  // reveal the selected item
      }
    }
  }

  final class PercentFormatter implements ValueFormatter {
    @Override
    public final String format(final double pct) {
      // A total of exactly 0 shows an en dash instead of a letter from the grade table.
      if (pct == 0) {
        return "\u2013";
      } else {
        String text = ModelController.getModel().getLetterGradeTable().format(pct);
        // Pads by suffix: "B-" becomes "  B-", "B+" becomes "   B+", and plain letters are
        // returned as they are.
        if (text.endsWith("-")) {
          return "  " + text;
        } else if (text.endsWith("+")) {
          return "   " + text;
        } else {
          return text;
        }
      }
    }
  }
}

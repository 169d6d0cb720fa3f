/*
 * Shows one table row per graded question, inside a tab page. Each row has the correct, incorrect
 * and skipped percentages, one percentage column per answer choice, and one or three correlation
 * columns. build adds the fixed columns, then the choice and correlation columns, whose counts
 * depend on the current answer sheet definition. The event handlers only set needsRefresh.
 * onSelected then rebuilds whichever trailing column group no longer matches the definition and
 * loads the computed question results. The column counts recorded while columns are added are the
 * boundaries that resetColumns cuts the table back to.
 */
package com.altevik.testgrader.ui.analysis;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.grading.QuestionResult;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.TabPage;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.events.GradingFlagEvent;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.events.ReadOnlyAnswerSheetsEvent;
import com.altevik.testgrader.ui.table.PercentColumn;
import com.altevik.testgrader.ui.table.TableHelper;
import com.altevik.testgrader.ui.grading.ComputedModelController;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzeResultsUI extends TabPage {

    /**
     * Titles and property names for the per-choice columns, used in order from the first.
     * addPercentColumns indexes this array directly, so the answer sheet may define at most five
     * choices.
     */
    private static final PercentColumn[] percentColumns = new PercentColumn[] {
        new PercentColumn("% a", "pctA"),
        new PercentColumn("% b", "pctB"),
        new PercentColumn("% c", "pctC"),
        new PercentColumn("% d", "pctD"),
        new PercentColumn("% e", "pctE"),
    };

    private static Logger logger2 = LoggerFactory.getLogger("ui.analysis.Analyze Results");

    /**
     * Set by every event handler and cleared only after onSelected has loaded fresh results.
     * Updates that arrive while the tab is hidden are therefore applied once, when the tab is
     * shown.
     */
    private boolean needsRefresh;

    private TableViewer tableViewer;

    /**
     * Column count just before the per-choice columns, which is five after the fixed columns added
     * in build. resetColumns cuts back to this count when the number of choices changes.
     */
    private int baseColumnCount;

    /**
     * Number of choices the per-choice columns were built for; onSelected compares it with the
     * model.
     */
    private int choiceCount;

    /**
     * Column count just before the correlation columns, that is, the base count plus the choice
     * count; for example 5 + 4 = 9 with four choices.
     */
    private int rhoColumnCount;

    /**
     * Whether the three-column correlation layout is shown. It is set when the answer sheet
     * defines at least one skip.
     */
    private boolean rhoEnabled;

    public AnalyzeResultsUI(
        TabFolder tabFolder
    ) {
        super(tabFolder, "Analyze Results");
    }

    @Override
    public final void build() {
        this.getTabItem().setToolTipText("Analyze test results");

        Composite pane = new Composite(this.getTabFolder(), SWT.NONE);
        pane.setLayout(new FormLayoutBuilder().useDefaults().build());
        // ArrayContentProvider lets setInput take the QuestionResult array directly, one row per
        // element.
        this.tableViewer = new TableViewer(pane, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        this.tableViewer.setContentProvider(new ArrayContentProvider());

        TableHelper helper = new TableHelper(this.tableViewer);
        helper.initialize();

        helper.addTextColumn("q", "questionNumber")
            .setAlignment(SWT.CENTER);
        helper.addNumberColumn("a", "correctAnswerString")
            .setAlignment(SWT.CENTER);
        helper.addPercentColumn("% Correct", "pctCorrect");
        helper.addPercentColumn("% Incorrect", "pctWrong");
        helper.addPercentColumn("% Skipped", "pctSkipped");

        // Order matters here. Each add method records the current column count as a boundary for
        // later resets, so the choice columns must follow the five fixed columns and come before
        // the correlation columns.
        this.addPercentColumns(helper);
        this.addRhoColumns(helper);

        Table table = this.tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableHelper.configureTable(table);

        new FormDataBuilder()
            .setLeft(0).setRight(100)
            .setTop(0).setBottom(100)
            .applyTo(table);

        // On Mac the two narrow columns get explicit widths of four and three average character
        // widths before the general layout runs.
        if (AppInfo.isMac()) {
            int charWidth = ExamUtils.getAverageCharWidth2(table);

            TableHelper.setColumnWidth(table, "q", charWidth * 4);
            TableHelper.setColumnWidth(table, "a", charWidth * 3);
        }

        TableHelper.layoutColumns(table);
        table.pack();

        this.getTabItem().setControl(pane);
    }

    @Override
    protected final Logger getLogger() {
        return logger2;
    }

    private void addPercentColumns(
        TableHelper helper
    ) {
        // Recorded before any column is added, so it marks where the choice columns start.
        AnalyzeResultsUI.this.baseColumnCount = AnalyzeResultsUI.this.tableViewer.getTable()
            .getColumnCount();
        AnalyzeResultsUI.this.choiceCount = ModelController.getModel()
            .getAnswerSheetDefinition()
            .getNumberOfChoices();

        // For three choices this adds "% a", "% b" and "% c"; zero choices adds none.
        for (int i = 0; i < AnalyzeResultsUI.this.choiceCount; i++) {
            PercentColumn column = percentColumns[i];

            helper.addPercentColumn(column.getTitle(), column.getPropertyName());
        }
    }

    private void addRhoColumns(
        TableHelper helper
    ) {
        // Recorded before adding, so it marks where the correlation columns start.
        AnalyzeResultsUI.this.rhoColumnCount = AnalyzeResultsUI.this.tableViewer.getTable()
            .getColumnCount();
        AnalyzeResultsUI.this.rhoEnabled = ModelController.getModel()
            .getAnswerSheetDefinition()
            .getNumberOfSkips() > 0;

        // With skips, three correlations pair correct, incorrect and the remaining answers in
        // different ways. Without skips only one column is added; it reuses the rhoGoodVsOther
        // property under the plain correct/incorrect tooltip.
        if (AnalyzeResultsUI.this.rhoEnabled) {
            helper.addPercentColumn("ρ [GD v BD]", "rhoGoodVsBad")
                .getTableColumn()
                .setToolTipText("Correlation between correct/incorrect answers\n on this question and the rest of the test");

            helper.addPercentColumn("ρ [GD v Oth]", "rhoGoodVsOther")
                .getTableColumn()
                .setToolTipText("Correlation between (correct) vs (incorrect && skipped) answers\n on this question and the rest of the test");

            helper.addPercentColumn("ρ [Oth v BD]", "rhoOtherVsBad")
                .getTableColumn()
                .setToolTipText("Correlation between (correct && skipped) vs (incorrect) answers\n on this question and the rest of the test");

        } else {
            helper.addPercentColumn("ρ [GD v Oth]", "rhoGoodVsOther")
                .getTableColumn()
                .setToolTipText("Correlation between correct/incorrect answers\n on this question and the rest of the test");
        }
    }

    private void resetColumns(
        int existingColumnCount
    ) {
        // Number of trailing columns to drop. Example: four choices with skips give 12 columns,
        // and cutting back to a base of 5 frees 7.
        int freeCount = AnalyzeResultsUI.this.tableViewer.getTable()
            .getColumnCount() - existingColumnCount;
        // Redraw stays off while columns are disposed and re-added, and is turned back on at the
        // end.
        AnalyzeResultsUI.this.tableViewer.getTable()
            .setRedraw(false);

        TableViewer tv = AnalyzeResultsUI.this.tableViewer;

        if (tv != null && freeCount > 0) {
            TableColumn[] columns = tv.getTable()
                .getColumns();

            int newColumnCount = Math.max(0, columns.length - freeCount);
            String[] colProps;

            // Column properties are truncated to match the remaining columns, so property names
            // stay aligned with column indexes.
            if ((colProps = (String[]) tv.getColumnProperties()) != null) {
                tv.setColumnProperties(Arrays.copyOf(colProps, newColumnCount));
            }

            // Disposes columns from the last one backwards, down to the cut point.
            for (int i = columns.length - 1; i >= newColumnCount; i--) {
                columns[i].dispose();
            }
        }

        TableHelper helper = new TableHelper(AnalyzeResultsUI.this.tableViewer);

        // Choice columns are rebuilt only when the cut went down to the base boundary. A cut at
        // the correlation boundary keeps them and replaces only the correlation columns.
        if (existingColumnCount == this.baseColumnCount) {
            this.addPercentColumns(helper);
        }

        // Always re-added, because any cut removes them. This call also refreshes rhoColumnCount
        // and rhoEnabled.
        this.addRhoColumns(helper);
        AnalyzeResultsUI.this.tableViewer.getTable()
            .setRedraw(true);
    }

    @Override
    protected final void onSelected() {
        logger2.debug("UI update is {}needed.", TextUtils.notPrefix(AnalyzeResultsUI.this.needsRefresh));

        if (AnalyzeResultsUI.this.needsRefresh) {
            QuestionResult[] results = ComputedModelController.getComputedModel()
                .getQuestionResults();

            // A change in the choice count cuts back to the base boundary, which rebuilds the
            // correlation columns as well. The skip check therefore runs only when the choice
            // count is unchanged. Because > binds tighter than !=, that check compares rhoEnabled
            // with whether the sheet now has skips.
            if (AnalyzeResultsUI.this.choiceCount !=
                ModelController.getModel()
                .getAnswerSheetDefinition()
                .getNumberOfChoices()) {
                this.resetColumns(this.baseColumnCount);
            } else if (AnalyzeResultsUI.this.rhoEnabled !=
                       ModelController.getModel()
                       .getAnswerSheetDefinition()
                       .getNumberOfSkips() > 0) {
                this.resetColumns(this.rhoColumnCount);
            }

            // The input is set after any column change, so new columns get filled.
            AnalyzeResultsUI.this.tableViewer.setInput(results);
            TableHelper.layoutColumns(AnalyzeResultsUI.this.tableViewer.getTable());
            // Cleared last, so an exception above leaves the flag set and the next selection tries
            // again.
            AnalyzeResultsUI.this.needsRefresh = false;
        }
    }

    /**
     * Loading a model only marks the view stale; the table is filled when the tab is next
     * selected.
     */
    @Subscribe
    public void listenToModelLoadedEvent(
        ModelPairEvent event
    ) {
        AnalyzeResultsUI.this.needsRefresh = true;
    }

    @Subscribe
    public void listenToAnswerSheetsChange(
        ReadOnlyAnswerSheetsEvent event
    ) {
        AnalyzeResultsUI.this.needsRefresh = true;
    }

    @Subscribe
    public void listenToComputedModelChange(
        GradingFlagEvent event
    ) {
        AnalyzeResultsUI.this.needsRefresh = true;
        logger2.debug("Computed model changed.");

        // Refreshes at once when the tab is visible or the event flag asks for it; otherwise the
        // refresh waits for onSelected.
        if (this.isSelected() || event.getFlag()) {
            this.onSelected();
        }
    }
}

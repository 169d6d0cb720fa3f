/*
 * Builds the Grade tab's flat tool bar of four push items. The letter grade, bonus and additional
 * answer items hand off to the grade UI or to a new editor on each click. The percent values item
 * is handled here: it edits the current scoring scheme in a dialog. Only when the result differs
 * does it store the scheme in the model, apply it to the computed model, redraw the grade table
 * and post a change event.
 */
package com.altevik.testgrader.ui.grading;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.grading.ScoringScheme;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.model.ScorerDefinition;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ModelComponentChangedEvent;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Grade tab's tool bar. Its items open the letter grade table, the bonus columns, the
 * additional correct answers and the percent values of the questions.
 */
public final class GradingMenuBar {

  private final GradeUI gradeUI;
  private final ToolBar toolBar;

  public GradingMenuBar(final GradeUI gradeUI, final Composite parent) {
    this.gradeUI = gradeUI;
    toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);

    addItem("Letter Grades...", "Edit the letter grade table").addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent e) {
        gradeUI.editLetterGrades();
      }
    });
    addItem("Bonus Points...", "Edit the bonus point columns").addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent e) {
        new BonusPointsEditor(gradeUI).editBonusPoints();
      }
    });
    addItem("Additional Answers...", "Specify additional correct answers").addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent e) {
        new AdditionalAnswersEditor(gradeUI).editAdditionalAnswers();
      }
    });
    addItem("Percent Values...", "Edit the percent value of each question").addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent e) {
        editPercentValues();
      }
    });
  }

  /**
   * Creates a push item with its text and tool tip; callers attach the listener to the returned
   * item.
   */
  private ToolItem addItem(final String text, final String toolTip) {
    ToolItem item = new ToolItem(toolBar, SWT.PUSH);
    item.setText(text);
    item.setToolTipText(toolTip);
    return item;
  }

  /**
   * An edited scheme is stored in the grading info as its model and rescores the computed model
   * in place; an unchanged one changes nothing.
   */
  final void editPercentValues() {
    ComputedModel computedModel = ComputedModelController.getComputedModel();
    PercentValuesDialog dialog = new PercentValuesDialog(gradeUI.getShell(), computedModel.getScoringScheme());
    if (dialog.open() == Window.OK) {
      ScoringScheme scheme = dialog.getCalculator();
      // The comparison stops an OK with no edits from storing the layout, rescoring and posting an
      // event.
      if (!scheme.equals(computedModel.getScoringScheme())) {
        GraderSheet gradingInfo = ModelController.getModel().getGradingInfo();
        // Taken before setPageLayout replaces it, so the event can carry both the old and the new
        // layout.
        ScorerDefinition oldLayout = gradingInfo.getPageLayout();
        // The model keeps the scheme's model form, while the computed model gets the scheme object
        // itself.
        gradingInfo.setPageLayout(scheme.toModel());
        computedModel.setScoringScheme(scheme);
        gradeUI.refreshTable(false);
        // Posted last, after the model and the table are updated, so listeners see the new layout.
        EventBusProvider.getEventBus().post(
            new ModelComponentChangedEvent<ScorerDefinition>("PercentValuesChanged", oldLayout, gradingInfo.getPageLayout()));
      }
    }
  }

  public final ToolBar getToolBar() {
    return toolBar;
  }
}

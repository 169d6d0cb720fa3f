/*
 * Lets the user see and edit how much each test question is worth, as a percent, on a
 * ScoringScheme instance the dialog builds from the one passed in. A table lists the scheme's
 * question groups. Selecting a group copies its questions, value and skip count into the edit
 * fields. Set Values parses those fields and writes them back through replaceRange, one run of
 * consecutive questions at a time. A separate total field shows the sum of all values; changing it
 * enables Re-scale Evenly, which hands the new total to normalize. After every change the table
 * and total are reloaded from the scheme, and Enter runs the action that matches the focused
 * field.
 */
package com.altevik.testgrader.ui.grading;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.altevik.testgrader.grading.QuestionGroupForScoringCalc;
import com.altevik.testgrader.grading.ScoringScheme;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.ValidationErrors;
import com.altevik.testgrader.ui.table.ColumnFormat;
import com.altevik.testgrader.ui.table.TableHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Precision;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public final class PercentValuesDialog extends TrayDialog
{
  /**
   * The dialog's own ScoringScheme instance, built from the constructor argument; every Set Values
   * and rescale goes to it, and callers read it back through getCalculator.
   */
  private ScoringScheme calculator;

  private Text totalValueText;
  private Text questionListText;
  private Text valueText;
  private TableViewer questionViewer;
  private Text skipsText;
  /**
   * Total of all question values in percent (scheme total times 100), as last written to the total
   * field; updateRescaleButton and rescaleEvenly compare the typed total against it.
   */
  private double currentValue;

  private Button rescaleButton;
  /**
   * Uses the default locale, so the per-question value and the total are parsed with the user's
   * decimal separator.
   */
  private final NumberFormat numberFormat = NumberFormat.getInstance();

  public PercentValuesDialog(final Shell parentShell, final ScoringScheme calculator)
  {
    super(parentShell);
    this.calculator = new ScoringScheme(calculator);
  }

  @Override
  protected final void configureShell(final Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Percent Values of Test Questions");
  }

  @Override
  protected final Control createDialogArea(final Composite parent)
  {
    final Composite composite = new Composite(parent, SWT.NONE);
    final GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    gridLayout.marginHeight = 6;
    gridLayout.marginWidth = 6;
    gridLayout.verticalSpacing = 6;
    gridLayout.horizontalSpacing = 6;
    composite.setLayout(gridLayout);
    final GridData gridData = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(gridData);
    composite.setFont(parent.getFont());

    final Label questionLabel = new Label(composite, SWT.NONE);
    questionLabel.setText("Test &Questions:");
    final GridData questionLabelGridData = new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 3, 1);
    questionLabel.setLayoutData(questionLabelGridData);

    questionViewer = new TableViewer(composite, SWT.SINGLE | SWT.RADIO | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION
        | SWT.FULL_SELECTION);
    questionViewer.setContentProvider(new ArrayContentProvider());

    final ColumnFormat percentColumnFormat = new ColumnFormat(1, 3);

    final TableHelper tableHelper = new TableHelper(questionViewer);
    tableHelper.initialize();
    tableHelper.addTextColumn("Questions", "questionRangeDescr").setAlignment(SWT.CENTER);
    tableHelper.addFormattedColumn("Value Each (%)", "value").setFormat(percentColumnFormat);
    if (!calculator.getSkipQuestions().isEmpty()) {
      // only display this column if there are questions that can be ignored...
      tableHelper.addTextColumn("# Ignored Q's", "numQuestionsToIgnore");
    }
    // The skips column, like the skips text field below, exists only when the scheme has skips.
    if (calculator.hasSkips()) {
      tableHelper.addTextColumn("# Skips", "numSkips");
    }
    tableHelper.addFormattedColumn("Total (%)", "totalValue").setFormat(percentColumnFormat);

    final Table table = questionViewer.getTable();
    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    // Loads the groups into the table before its height hint is computed from the table further
    // down.
    refreshQuestions();

    questionViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public final void selectionChanged(final SelectionChangedEvent event)
      {
        final StructuredSelection selection = (StructuredSelection) event.getSelection();
        // An empty selection leaves the edit fields untouched.
        if (!selection.isEmpty()) {
          final QuestionGroupForScoringCalc actualGroup = (QuestionGroupForScoringCalc) selection.getFirstElement();

          showQuestionGroup(actualGroup);
        }
      }
    });

    final Table table1 = questionViewer.getTable();
    final GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
    final Range<Integer> heightRange = Range.closed(5, 10);
    tableGridData.heightHint = TableHelper.computeHeight(table1, heightRange);
    table1.setLayoutData(tableGridData);

    final Group section3Group = new Group(composite, SWT.NONE);
    section3Group.setText("Change Percent Values of Test Questions");
    final GridData section3GridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
    section3Group.setLayoutData(section3GridData);
    section3Group.setLayout(new FormLayoutBuilder().setHeight(6).setWidth(6).setTop(4).setLeft(4).build());
    final Label questionListLabel = new Label(section3Group, SWT.NONE);
    questionListLabel.setText("&List of the Questions\n(to specify a range use dash, e.g., 5-10):");
    questionListText = new Text(section3Group, SWT.BORDER);
    final Label valueLabel = new Label(section3Group, SWT.NONE);
    valueLabel.setText("&Value of Each\nQuestion (%)");
    valueText = new Text(section3Group, SWT.BORDER);
    Label skipsLabel = null;
    if (calculator.hasSkips()) {
      skipsLabel = new Label(section3Group, SWT.NONE);
      skipsLabel.setText("&# Skips\nAllowed");
      // skipsText stays null when there are no skips; handleTraverse, applyValues and
      // showQuestionGroup each check for that.
      skipsText = new Text(section3Group, SWT.BORDER);
    }
    final Button applyButton = new Button(section3Group, SWT.PUSH);
    applyButton.setText("&Set Values");
    applyButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent event)
      {
        applyValues();
      }
    });
    // Attach the controls in the group to each other and to the group's edges:
    final FormDataBuilder questionListLabelFormData = new FormDataBuilder().setLeft(0)
        .setTop(0);
    questionListLabelFormData.applyTo(questionListLabel);

    final FormDataBuilder valueLabelFormData = new FormDataBuilder().setRight(
        valueText,
        0,
        SWT.CENTER);
    valueLabelFormData.applyTo(valueLabel);
    if (calculator.hasSkips()) {
      final FormDataBuilder skipsLabelFormData = new FormDataBuilder().setRight(
          skipsText,
          0,
          SWT.CENTER);
      skipsLabelFormData.applyTo(skipsLabel);
    }
    final FormDataBuilder questionListTextFormData = new FormDataBuilder(getLabelWidth(questionListLabel), SWT.DEFAULT).setLeft(0)
        .setRight(valueText, -6)
        .setTop(questionListLabel, 5, SWT.LEFT)
        .setBottom(applyButton, 0, SWT.CENTER);
    questionListTextFormData.applyTo(questionListText);

    // Chains the value field to whichever right-hand neighbor exists: the skips field when there
    // are skips, otherwise the Set Values button.
    final FormDataBuilder valueTextFormData = new FormDataBuilder(getLabelWidth(valueLabel), SWT.DEFAULT).setRight(
        calculator.hasSkips() ? skipsText : applyButton,
        -6)
        .setTop(applyButton, 0, SWT.CENTER);
    valueTextFormData.applyTo(valueText);
    if (calculator.hasSkips()) {
      final FormDataBuilder skipsTextFormData = new FormDataBuilder(getLabelWidth(skipsLabel), SWT.DEFAULT).setRight(applyButton, -6)
          .setTop(applyButton, 0, SWT.CENTER);
      skipsTextFormData.applyTo(skipsText);
    }

    // Pin the button to the bottom right corner of the group
    final FormDataBuilder applyButtonFormData = new FormDataBuilder().setRight(100).setBottom(100);
    applyButtonFormData.applyTo(applyButton);

    final Label totalValueLabel = new Label(composite, SWT.NONE);
    totalValueLabel.setText("&Total Percent Value for All Test Questions:");
    totalValueText = new Text(composite, SWT.BORDER);
    final GridData totalValueGridData = new GridData(convertWidthInCharsToPixels(8), SWT.DEFAULT);
    totalValueText.setLayoutData(totalValueGridData);

    rescaleButton = new Button(composite, SWT.PUSH);
    rescaleButton.setText("&Re-scale Evenly");
    rescaleButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent event)
      {
        rescaleEvenly();
      }
    });

    // Must run after rescaleButton is created, because updateTotalFields disables it. It also runs
    // before the modify listener below is added, so this first setText does not trigger
    // updateRescaleButton.
    updateTotalFields();

    questionListText.setFocus();

    // When updateTotalFields writes the total itself, currentValue is already updated, so this
    // check finds the two equal and leaves the button disabled.
    totalValueText.addModifyListener(new ModifyListener() {
      @Override
      public final void modifyText(final ModifyEvent event)
      {
        updateRescaleButton();
      }
    });

    composite.addTraverseListener(new TraverseListener() {
      public final void keyTraversed(final TraverseEvent event)
      {
        // doit is cleared only when handleTraverse handled the key; otherwise Enter keeps its
        // normal effect of activating the dialog's default button.
        if (event.detail == SWT.TRAVERSE_RETURN) {
          if (handleTraverse()) {
            // Consume the traverse event as handled
            event.doit = false;
          }
        }
      }
    });

    return composite;
  }

  /**
   * Enter in the question list, value or skips field applies the values, and in the total field it
   * rescales. In the table it loads the selected group, or selects and loads the first row if none
   * is selected. Returns false only when focus is on none of these, leaving the event to the
   * dialog.
   */
  protected final boolean handleTraverse()
  {
    if (questionListText.isFocusControl() || valueText.isFocusControl() || (skipsText != null
        && skipsText.isFocusControl())) {

      applyValues();
    }
    else if (totalValueText.isFocusControl()) {
      rescaleEvenly();
    }
    else {
      final Table table = questionViewer.getTable();
      if (!table.isFocusControl()) {

        // return false for events that we're not going to handle
        return false;

      }
      else if (table.getSelectionCount() > 0) {
        showQuestionGroup((QuestionGroupForScoringCalc) table.getSelection()[0].getData());
      }
      else if (table.getItemCount() > 0) {
        table.select(0);
        showQuestionGroup((QuestionGroupForScoringCalc) table.getItem(0).getData());
      }
    }
    return true;
  }

  /**
   * Replaces the table input with the scheme's current groups and repacks the columns so widths
   * fit the new values; called after every change to the scheme.
   */
  private void refreshQuestions()
  {
    this.questionViewer.setInput(calculator.getGroups());
    TableHelper.packColumns(this.questionViewer.getTable());
  }

  /**
   * Unconstrained width of the label in pixels, passed to FormDataBuilder for the matching text
   * field.
   */
  private static int getLabelWidth(final Label label)
  {
    final Point minSizeOfLabel = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    return minSizeOfLabel.x;
  }

  /**
   * Collects every input error before showing any, so one message lists all problems. Questions
   * are parsed against 1 to getQuestionCount(), the value as a percent in locale format, and skips
   * as an int.
   */
  protected final void applyValues()
  {
    final ValidationErrors errors = new ValidationErrors();

    Set<Integer> questions = null;
    try {
      final String questionListStr = questionListText.getText();
      // Accepts ranges written with a dash, such as 5-10, with the allowed range 1 to the question
      // count; parse failures arrive as UiIOException.
      questions = AnswerSheetBuilder.parsePageNumbers(
          questionListStr,
          Range.closed(
              1,
              calculator.getQuestionCount()));
      if (questions.isEmpty()) {
        errors.addMessage(
            questionListText,
            "Question list cannot be empty.");
      }
    }
    catch (final UiIOException e) {
      final String message = String.format(
          "Failed to parse list of qustions: %s",
          e.getMessage());
      errors.addMessage(questionListText, message);
    }

    Double value = null;
    try {
      final String valueStr = valueText.getText();
      if (StringUtils.isBlank(valueStr)) {
        errors.addMessage(
            valueText,
            "Question value cannot be empty.");
      }
      else {
        value = numberFormat.parse(valueStr).doubleValue();
      }
    }
    catch (final ParseException e) {
      final String message = String.format(
          "Failed to read question value: %s.",
          e.getMessage());
      errors.addMessage(valueText, message);
    }
    int numSkips = 0;
    if (skipsText != null) {
      try {
        final String skipsStr = skipsText.getText();
        // A blank skips field means zero skips rather than an error.
        if (StringUtils.isNotBlank(skipsStr)) {
          numSkips = Integer.parseInt(skipsStr);
        }
      }
      catch (final NumberFormatException e) {
        final String message = String.format(
            "Failed to read number of skips allowed: %s.",
            e.getMessage());
        errors.addMessage(skipsText, message);
      }
    }
    if (!errors.isEmpty()) {
      errors.show();
    }
    else {

      // Reaching here means no error was recorded, so value and questions are both set: a blank or
      // unreadable value, and an unreadable question list, each add an error.
      final double fpercentVal = value.doubleValue();
      PercentValuesDialog.this.applyChanges(questions, fpercentVal, numSkips);

      refreshQuestions();
      updateTotalFields();

      // Focus returns to the question list with its text selected, so the next range can be typed
      // over it.
      questionListText.setFocus();
      questionListText.selectAll();
    }
  }

  private void updateTotalFields()
  {
    // The scheme keeps values as fractions; for example, a total of 0.95 is shown as 95.0.
    this.currentValue = calculator.getTotalValue() * 100.0;
    totalValueText.setText(formatPercent(currentValue));
    // The shown total now equals currentValue, so there is nothing to rescale.
    rescaleButton.setEnabled(false);
  }

  protected final void updateRescaleButton()
  {
    final String newTotalValueStr = totalValueText.getText();
    if (StringUtils.isBlank(newTotalValueStr)) {
      rescaleButton.setEnabled(false);
    }
    else {
      try {
        // if the new number is different than the current value then
        // enable the Rescale button, otherwise disable it
        final double newTotalVal = numberFormat.parse(newTotalValueStr).doubleValue() / 100.0;
        // Compared as fractions with tolerance 1e-6, which is 0.0001 percent. With currentValue
        // 100.0, typing 100.00001 counts as equal and keeps the button disabled, while 100.01
        // enables it.
        final boolean approxEqual = Precision.equals(newTotalVal, currentValue / 100.0, 1e-6);
        rescaleButton.setEnabled(!approxEqual);
      }
      catch (final ParseException e) {
        // ignored
        rescaleButton.setEnabled(false);
      }
    }
  }

  /**
   * Reached from Enter in the total field or from the Re-scale button. It repeats
   * updateRescaleButton's parse and comparison, so an unchanged or unreadable total only disables
   * the button.
   */
  protected final void rescaleEvenly()
  {
    final String newTotalValueStr = totalValueText.getText();
    if (StringUtils.isBlank(newTotalValueStr)) {
      rescaleButton.setEnabled(false);
    }
    else {
      try {
        // if the new number is different than the current value then
        // re-scale the questions, otherwise ignore the request...
        final double newTotalVal = numberFormat.parse(newTotalValueStr).doubleValue() / 100.0;
        final boolean approxEqual = Precision.equals(newTotalVal, currentValue / 100.0, 1e-6);
        if (approxEqual) {
          rescaleButton.setEnabled(false);
        }
        else {
          // normalize receives the new total as a fraction; typing 90, for example, passes 0.9.
          // The table and total are then reloaded from the scheme, which also resets currentValue.
          calculator.normalize(newTotalVal);
          refreshQuestions();
          updateTotalFields();
        }
      }
      catch (final ParseException e) {
        // ignored
        rescaleButton.setEnabled(false);
      }
    }
  }

  /**
   * Splits the question numbers into runs of consecutive numbers and replaces each run separately,
   * turning one-based numbers into zero-based bounds and the percent into a fraction. Example:
   * {3,4,5,9} with 20 calls replaceRange(2,4,0.2,skips) when 9 breaks the run, then
   * replaceRange(8,8,0.2,skips) after the loop.
   */
  private void applyChanges(final Set<Integer> questions, final double percentVal, final int numSkips)
  {
    if (questions.isEmpty()) {
      return;
    }
    // Copied into a list and sorted, because the Set type gives no order guarantee here and run
    // detection needs ascending order.
    final LinkedList<Integer> sortedQuestions = Lists.newLinkedList(questions);
    Collections.sort(sortedQuestions);
    int beginRange = sortedQuestions.pop();
    int endRange = beginRange;
    while (!sortedQuestions.isEmpty()) {
      final int q = sortedQuestions.pop();
      if (endRange + 1 == q) {
        endRange = q;
      }
      else {
        // end of a range, have new starting value
        calculator.replaceRange(beginRange - 1, endRange - 1, percentVal / 100.0, numSkips);
        beginRange = q;
        endRange = q;
      }
    }
    // The last run never meets a break inside the loop, so it is flushed here.
    calculator.replaceRange(beginRange - 1, endRange - 1, percentVal / 100.0, numSkips);
  }

  private void showQuestionGroup(final QuestionGroupForScoringCalc selectedGroup)
  {
    // Group values are stored as fractions and shown as percents, so a value of 0.05 appears as
    // 5.0.
    this.questionListText.setText(selectedGroup.getQuestionRangeDescr());
    this.valueText.setText(formatPercent(selectedGroup.getValue() * 100.0));
    if (this.skipsText != null) {
      this.skipsText.setText(Integer.toString(selectedGroup.getNumSkips()));
    }
  }

  private static String formatPercent(final double percentNumber)
  {
    // The pattern 0.0## keeps at least one and at most three decimals: 10 gives 10.0, 12.5 gives
    // 12.5, and 33.33333 gives 33.333.
    final DecimalFormat decimalFormat = new DecimalFormat("0.0##");
    return decimalFormat.format(percentNumber);
  }

  /**
   * @return the calculator
   */
  public final ScoringScheme getCalculator()
  {
    return this.calculator;
  }

}

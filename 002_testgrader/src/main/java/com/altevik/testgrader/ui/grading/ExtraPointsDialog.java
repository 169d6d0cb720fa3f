/*
 * A resizable JFace dialog that edits a list of bonus columns copied from the grading info. The
 * table shows that list. Picking a row loads it into the fields below it. Set Column checks the
 * fields, then replaces the row of the same name or appends a new one. Remove Column drops the row
 * named in the name field. After each change the table is reloaded from the same list. The model
 * is only read, in the constructor, and callers take the edited list from getRows after the dialog
 * closes.
 */
package com.altevik.testgrader.ui.grading;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.ValidationErrors;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the bonus columns of the current grading info. Each column has a name, the percent of the
 * total score that its maximum value adds, the maximum and default values, whether printouts show
 * it when zero, and the bonus of each student, typed one "id, value" pair per line. Callers read
 * the edited columns through getRows after the dialog closes.
 */
public final class ExtraPointsDialog extends TrayDialog
{
  /**
   * A new list, so adding, replacing or removing rows leaves the model's list alone. The
   * BonusColumn objects start out shared, but setColumn replaces them rather than changing them.
   */
  private final List<BonusColumn> rows;
  /**
   * Reads typed numbers in the default locale, so the decimal separator follows that locale; used
   * for the fields and for each student's value.
   */
  private final NumberFormat numberFormat = NumberFormat.getInstance();
  /**
   * Shows at most three decimals and no trailing zeros: 10.0 shows as "10", 2.5 as "2.5" and
   * 1.23456 as "1.235".
   */
  private final DecimalFormat valueFormat = new DecimalFormat("0.###");

  private TableViewer columnViewer;
  private Text nameText;
  private Text pctText;
  private Text maxText;
  private Text defaultText;
  private Button showIfZeroButton;
  private Text studentsText;

  public ExtraPointsDialog(final Shell parentShell)
  {
    super(parentShell);
    rows = new ArrayList<>(ModelController.getModel().getGradingInfo().getBonusColumns());
  }

  @Override
  protected final void configureShell(final Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Bonus Points");
  }

  @Override
  protected final boolean isResizable()
  {
    return true;
  }

  @Override
  protected final Control createDialogArea(final Composite parent)
  {
    final Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(2, false));

    // Single selection, since a selection loads exactly one column into the fields.
    columnViewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
    columnViewer.setContentProvider(new ArrayContentProvider());
    addColumn("Name", new ColumnLabelProvider() {
      @Override
      public final String getText(final Object element)
      {
        return ((BonusColumn) element).getName();
      }
    });
    addColumn("% of Total Score", new ColumnLabelProvider() {
      @Override
      public final String getText(final Object element)
      {
        return valueFormat.format(((BonusColumn) element).getPctOfTotalScore());
      }
    });
    addColumn("Max Value", new ColumnLabelProvider() {
      @Override
      public final String getText(final Object element)
      {
        return valueFormat.format(((BonusColumn) element).getMaxValue());
      }
    });
    addColumn("Default Value", new ColumnLabelProvider() {
      @Override
      public final String getText(final Object element)
      {
        return valueFormat.format(((BonusColumn) element).getDefaultValue());
      }
    });
    // Counts the entries typed for this column, not the students of the exam.
    addColumn("# Students", new ColumnLabelProvider() {
      @Override
      public final String getText(final Object element)
      {
        return Integer.toString(((BonusColumn) element).getStudentToBonusMap().size());
      }
    });
    columnViewer.getTable().setHeaderVisible(true);
    columnViewer.getTable().setLinesVisible(true);
    final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    // Tall enough for about five rows before the table scrolls.
    tableData.heightHint = columnViewer.getTable().getItemHeight() * 5;
    columnViewer.getTable().setLayoutData(tableData);
    columnViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public final void selectionChanged(final SelectionChangedEvent event)
      {
        final StructuredSelection selection = (StructuredSelection) event.getSelection();
        // Clearing the selection leaves the fields as they are, so the last shown column can still
        // be set or removed.
        if (!selection.isEmpty()) {
          showColumn((BonusColumn) selection.getFirstElement());
        }
      }
    });

    nameText = addField(composite, "&Name:");
    pctText = addField(composite, "&Percent of Total Score:");
    maxText = addField(composite, "Ma&x Value:");
    defaultText = addField(composite, "&Default Value:");
    // A new column starts with a default of 0 until a selected column overwrites it.
    defaultText.setText("0");
    showIfZeroButton = new Button(composite, SWT.CHECK);
    showIfZeroButton.setText("&Show in printout if 0");
    showIfZeroButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

    final Label studentsLabel = new Label(composite, SWT.NONE);
    studentsLabel.setText("Student &Bonus Values (one \"id, value\" per line):");
    studentsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
    studentsText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
    final GridData studentsData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    // About six lines of text high.
    studentsData.heightHint = studentsText.getLineHeight() * 6;
    studentsText.setLayoutData(studentsData);

    final Composite buttons = new Composite(composite, SWT.NONE);
    buttons.setLayout(new GridLayout(2, true));
    buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
    final Button setButton = new Button(buttons, SWT.PUSH);
    setButton.setText("S&et Column");
    setButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent event)
      {
        setColumn();
      }
    });
    final Button removeButton = new Button(buttons, SWT.PUSH);
    removeButton.setText("&Remove Column");
    removeButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent event)
      {
        removeColumn();
      }
    });

    // Fills the table with the columns copied from the model.
    refreshColumns();
    return composite;
  }

  private void addColumn(final String title, final ColumnLabelProvider labelProvider)
  {
    final TableViewerColumn column = new TableViewerColumn(columnViewer, SWT.NONE);
    column.setLabelProvider(labelProvider);
    column.getColumn().setText(title);
  }

  private static Text addField(final Composite parent, final String label)
  {
    new Label(parent, SWT.NONE).setText(label);
    final Text text = new Text(parent, SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    return text;
  }

  /**
   * Hands the same list to the viewer again so it rebuilds every item after a change, then sizes
   * each column to its widest entry.
   */
  private void refreshColumns()
  {
    columnViewer.setInput(rows);
    for (final TableColumn column : columnViewer.getTable().getColumns()) {
      column.pack();
    }
  }

  /**
   * Loads a column into the fields, so Set Column re-applies or adjusts it.
   */
  private void showColumn(final BonusColumn column)
  {
    nameText.setText(column.getName());
    pctText.setText(valueFormat.format(column.getPctOfTotalScore()));
    maxText.setText(valueFormat.format(column.getMaxValue()));
    defaultText.setText(valueFormat.format(column.getDefaultValue()));
    showIfZeroButton.setSelection(column.isShowInPrintoutIfZero());
    // Writes one "id, value" line per entry in map order, the form setColumn reads back; values
    // with more than three decimals come back rounded.
    final StringBuilder students = new StringBuilder();
    for (final Map.Entry<String, Double> entry : column.getStudentToBonusMap().entrySet()) {
      students.append(entry.getKey()).append(", ").append(valueFormat.format(entry.getValue())).append('\n');
    }
    studentsText.setText(students.toString());
  }

  /**
   * Checks all fields before changing anything, so every error is reported in one message. The
   * column replaces the one of the same name, or is added after the others.
   */
  protected final void setColumn()
  {
    final ValidationErrors errors = new ValidationErrors();
    final String name = nameText.getText().trim();
    if (name.isEmpty()) {
      errors.addMessage(nameText, "Column name cannot be empty.");
    }
    // An unreadable value comes back as NaN, and NaN <= 0 is false, so an unreadable max gives
    // only the read error and not also the range error.
    final double pct = parseValue(pctText, "percent of total score", errors);
    final double max = parseValue(maxText, "max value", errors);
    if (max <= 0) {
      errors.addMessage(maxText, "Max value must be more than 0.");
    }
    final double defaultValue = parseValue(defaultText, "default value", errors);
    // Keeps the typed order; an id typed twice keeps the position of its first line but the value
    // of its last.
    final Map<String, Double> students = new LinkedHashMap<>();
    // Splits on any line break. Blank lines are skipped but still counted, so line numbers in
    // errors match the lines the user sees.
    final String[] lines = studentsText.getText().split("\\R");
    for (int i = 0; i < lines.length; i++) {
      if (StringUtils.isBlank(lines[i])) {
        continue;
      }
      // Splits at the first comma only, so in a locale with a comma decimal separator "12, 1,5"
      // gives id "12" and value 1.5.
      final String[] pair = lines[i].split(",", 2);
      try {
        // A line with no comma or with an empty id is reported through the same catch as an
        // unreadable value.
        if (pair.length != 2 || StringUtils.isBlank(pair[0])) {
          throw new ParseException(lines[i], 0);
        }
        // Ids are stored normalized, since bonus lookups normalize the id they are given.
        students.put(ExamUtils.normalizeId(pair[0].trim()), numberFormat.parse(pair[1].trim()).doubleValue());
      }
      catch (final ParseException e) {
        // i + 1 turns the array index into the 1-based line number.
        errors.addMessage(studentsText, String.format("Line %d: expected \"id, value\" but found \"%s\".", i + 1, lines[i].trim()));
      }
    }
    // Nothing changes while any error stands, and all messages gathered above are shown together.
    if (!errors.isEmpty()) {
      errors.show();
      return;
    }

    final BonusColumn column = new BonusColumn(name, pct, max, defaultValue, showIfZeroButton.getSelection(), students);
    // Names match exactly after trimming, and case counts, so "Quiz" and "quiz" are two columns.
    final int index = indexOf(name);
    if (index == -1) {
      rows.add(column);
    }
    else {
      rows.set(index, column);
    }
    refreshColumns();
  }

  /**
   * Removes the column named in the name field.
   */
  protected final void removeColumn()
  {
    // Uses the name field rather than the table selection; a name that matches no column does
    // nothing.
    final int index = indexOf(nameText.getText().trim());
    if (index != -1) {
      rows.remove(index);
      refreshColumns();
    }
  }

  /**
   * Returns the index of the first row whose name equals the given one, or -1.
   */
  private int indexOf(final String name)
  {
    for (int i = 0; i < rows.size(); i++) {
      if (rows.get(i).getName().equals(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * A blank or unreadable value adds an error and gives NaN.
   */
  private double parseValue(final Text text, final String what, final ValidationErrors errors)
  {
    // Trims first, so " 4 " reads as 4; an empty field throws ParseException and lands in the
    // catch.
    try {
      return numberFormat.parse(text.getText().trim()).doubleValue();
    }
    catch (final ParseException e) {
      errors.addMessage(text, String.format("Unable to read %s from \"%s\".", what, text.getText()));
      return Double.NaN;
    }
  }

  /**
   * Returns the edited list itself, not a copy.
   */
  public final List<BonusColumn> getRows()
  {
    return rows;
  }
}

/*
 * Dialog for editing the letter grade table, built on CsvTableDialog, which shows the table as
 * Grade and minimum-percent columns. The gradeTable field holds the working table. It is replaced
 * by the sample menu items, by loadFromModel, or by a parsed CSV file, and after each replacement
 * the viewer input is reset. parseGradeTable reads a two-column CSV. It skips an unparsable first
 * line as a header, rescales 0–1 fractions to percentages, and prompts for a bottom grade when no
 * entry starts at 0%. writeCsvFile writes the same two-column layout back out.
 */
package com.altevik.testgrader.ui.grading;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.common.collect.Range;
import com.altevik.testgrader.model.GradeScale;
import com.altevik.testgrader.model.LetterGrade;
import com.altevik.testgrader.model.ScoreFormatter;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.ui.menu.MRUFileManager;

import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradeTableDialog extends CsvTableDialog {
  private static Logger log = LoggerFactory.getLogger(GradeTableDialog.class);
  /**
   * Working table read by callers through getGradeTable after the dialog closes. The model itself
   * is never written here.
   */
  private ScoreFormatter gradeTable;
  public GradeTableDialog(final Shell parentShell, final ScoreFormatter gradeTable) {
    super(parentShell);
    this.gradeTable = gradeTable;
  }

  @Override
  protected final String getTitle() {
    return "Edit Letter Grade Table";
  }

  @Override
  protected final void createColumns() {
    TableViewerColumn column1 = new TableViewerColumn(tableViewer, SWT.NONE);
    column1.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public final String getText(final Object element) {
        LetterGrade gradeScale = (LetterGrade) element;
        return gradeScale.getLetter();
      }
    });
    column1.getColumn().setText("Grade");
    // One-decimal display, for example 89.5 shows as "89.5% & above" and 0 as "0.0% & above".
    final DecimalFormat format = new DecimalFormat("#0.0");
    TableViewerColumn column2 = new TableViewerColumn(tableViewer, SWT.NONE);
    column2.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public final String getText(final Object element) {
        LetterGrade gradeScale = (LetterGrade) element;
        return format.format(gradeScale.getPercent()) + "% & above";
      }
    });
    column2.getColumn().setText("Min Pct (0-100%)");
    column2.getColumn().setAlignment(SWT.RIGHT);
  }

  @Override
  protected final Object getTableInput() {
    return gradeTable.getColumns();
  }

  @Override
  protected final Range<Integer> getValidRange() {
    return Range.closed(9, 18);
  }

  @Override
  protected final void addTopMenuItems(final Menu menu) {
    MenuItem menuItem = new MenuItem(menu, SWT.NONE);
    menuItem.setText("Load Sample: &Empty Grade Table (n/a for all grades)");
    menuItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent event) {
        loadEmptyGradeTable();
      }
    });
  }

  @Override
  protected final void addBottomMenuItems(final Menu menu) {
    MenuItem menuItem1 = new MenuItem(menu, SWT.NONE);
    menuItem1.setText("Load Sample: Basic Grade Table (From &A to F)");
    menuItem1.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent event) {
        String[] letters = new String[] {"A", "B", "C", "D", "F"};
        double[] percents = new double[] {89.5, 79.5, 69.5, 59.5, 0};
        // F starts at 0, so the lowest entry begins at 0%. This is the same condition
        // parseGradeTable enforces on loaded files.
        gradeTable = new GradeScale(letters, percents);
        // The viewer is given a fresh input, because replacing the field alone does not change
        // what the viewer shows.
        tableViewer.setInput(getTableInput());
      }
    });
    MenuItem menuItem2 = new MenuItem(menu, SWT.NONE);
    menuItem2.setText("Load Sample: Basic Grade Table (From A&+ to F)");
    menuItem2.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(final SelectionEvent event) {
        String[] letters = new String[] {"A+", "A", "A-", "B+", "B", "B-", "C+", "C", "C-", "D+", "D", "D-", "F"};
        double[] percents = new double[] {96.5, 92.5, 89.5, 86.5, 82.5, 79.5, 76.5, 72.5, 69.5, 66.5, 62.5, 59.5, 0};
        gradeTable = new GradeScale(letters, percents);
        tableViewer.setInput(getTableInput());
      }
    });
  }

  @Override
  protected final boolean loadFromModel(final TestModel model) {
    // A null table from the model is turned into an empty GradeScale by setGradeTable.
    setGradeTable(model.getLetterGradeTable());
    return true;
  }

  protected final void loadEmptyGradeTable() {
    gradeTable = new GradeScale();
    tableViewer.setInput(getTableInput());
  }

  @Override
  protected final boolean loadFile(final String fileName) {
    Shell shell = getShell();
    // Percent values are parsed with the default locale's number format, so the decimal separator
    // follows the user's locale. A null result means the file held no usable rows.
    GradeScale loadedGradeTable = parseGradeTable(fileName, shell, Locale.getDefault());
    if (loadedGradeTable != null) {
      setGradeTable(loadedGradeTable);
      return true;
    } else {
      return false;
    }
  }

  /**
   * SneakyThrows lets CsvValidationException and I/O exceptions leave this method undeclared.
   * loadFile does not catch them, so they reach its caller.
   */
  @SneakyThrows
  private static GradeScale parseGradeTable(final String fileName, final Shell shell, final Locale locale) {
    // NumberFormat.parse reads the leading number and ignores trailing text, so "89.5%" parses as
    // 89.5.
    NumberFormat usNumberFormatter = NumberFormat.getInstance(locale);
    List<String[]> lines = ExamUtils.readCsv(fileName);

    List<LetterGrade> letterGradeList = new ArrayList<LetterGrade>(lines.size());

    String title = "Unable to load letter grade table from CSV file: " + fileName;
    // Double.MIN_VALUE is the smallest positive double. If every row is 0, the maximum stays at or
    // below 1 and the rows are scaled by 100, which leaves them at 0.
    double maxPercent = Double.MIN_VALUE;
    for (int i = 0; i < lines.size(); i++) {
      String[] lineTokens = lines.get(i);
      lineTokens = TextUtils.trimTrailingBlanks(lineTokens);
      log.debug("line tokens: {}", Arrays.asList(lineTokens));
      // The count and blank-grade check also applies to the first line. A header such as
      // "Grade,Min Pct" passes it and is only dropped later, when its second token fails to parse.
      if (lineTokens.length != 2 || StringUtils.isBlank(lineTokens[0])) {
        throw new CsvValidationException(
            title,
            "Each data line must have two entries: Grade and Pct.",
            lineTokens, i);
      } else {
        try {
          double percent2 = usNumberFormatter.parse(lineTokens[1]).doubleValue();
          // Range checks apply to the raw value before any fraction rescaling, so 0–1 and 0–100
          // inputs are both accepted.
          if (percent2 < 0) {
            throw new CsvValidationException(
                title,
                "Pct cannot be less than 0.",
                lineTokens, i);
          }
          if (percent2 > 100) {
            throw new CsvValidationException(
                title,
                "Pct cannot be more than 100%.",
                lineTokens, i);
          }
          letterGradeList.add(new LetterGrade(lineTokens[0], percent2));
          maxPercent = Math.max(maxPercent, percent2);
        } catch (ParseException e) {
          if (i != 0) { // ignore invalid header
            throw new CsvValidationException(
                title,
                "Unable to parse pct value from \"" + lineTokens[1] + "\" in second column.",
                lineTokens, i);
          }
        }
      }
    }
    if (letterGradeList.isEmpty()) {
      return null;
    }
    double scaleFactor;
    // A file whose largest value is at most 1 is read as fractions. For example, 0.895 becomes
    // 89.5 and 1 becomes 100. A 0–100 file whose top value is 1 or less would be scaled the same
    // way.
    if (maxPercent <= 1) {
      scaleFactor = 100;
    } else {
      scaleFactor = 1;
    }
    String[] gradeLetters = new String[letterGradeList.size()];
    double[] percents = new double[letterGradeList.size()];
    for (int i = 0; i < percents.length; i++) {
      LetterGrade letterGrade = letterGradeList.get(i);
      gradeLetters[i] = letterGrade.getLetter();
      percents[i] = letterGrade.getPercent() * scaleFactor;
    }
    GradeScale newGradeTable = new GradeScale(gradeLetters, percents);
    if (newGradeTable.isEmpty()) {
      return null;
    }
    LetterGrade minGradeEntry = newGradeTable.getLowestEntry();
    // When no entry starts at 0%, scores below the lowest entry need a letter. The user is asked
    // for one, and "n/a" is kept if the prompt is cancelled or left blank.
    if (minGradeEntry.getPercent() > 0) {
      // Without a shell there is no way to prompt, so the load fails instead. The exception
      // carries no tokens and index -1.
      if (shell == null) {
        throw new CsvValidationException(title, "Missing lowest grade -- lowest grade must start from 0%.", null, -1);
      }
      String lowestGrade = "n/a";
      String message = "What grade to assign to the values below "  + minGradeEntry.formatPercent() + "%?";
      InputDialog inputDialog = new InputDialog(shell, "Missing Lowest Grade", message, lowestGrade, null);
      if (inputDialog.open() == IDialogConstants.OK_ID) {
        String letter = inputDialog.getValue();
        if (StringUtils.isNotBlank(letter)) {
          lowestGrade = letter.trim();
        }
      }
      LinkedList<LetterGrade> columns2 = new LinkedList<LetterGrade>(Arrays.asList(newGradeTable.getColumns()));
      // The new bottom entry is appended at 0% after the existing entries, and a new GradeScale is
      // then built from the list.
      columns2.addLast(new LetterGrade(lowestGrade, 0));
      newGradeTable = new GradeScale(columns2);
    }
    return newGradeTable;
  }

  /**
   * Null is replaced with an empty GradeScale, so gradeTable is never null after a load.
   */
  private void setGradeTable(final ScoreFormatter table) {
    if (table == null) {
      gradeTable = new GradeScale();
    } else {
      this.gradeTable = table;
    }
  }

  @Override
  protected final MRUFileManager.FileType getFileType() {
    return MRUFileManager.FileType.GradeTable;
  }

  @Override
  protected final String getDataName() {
    return "Grade Table";
  }

  @Override
  @SneakyThrows
  protected final boolean writeCsvFile(final String filePath) {
    CSVWriter csv = new CSVWriter(new FileWriter(filePath));
    csv.writeNext(new String[] {"Grade", "Min Pct (0-100%)"});
    // Pattern "#0.0" writes one decimal, for example 59.5 as "59.5" and 0 as "0.0".
    DecimalFormat twoDecimalsFormatter = new DecimalFormat("#0.0");
    for (LetterGrade entry : gradeTable.getColumns()) {
      csv.writeNext(new String[] {entry.getLetter(), twoDecimalsFormatter.format(entry.getPercent())});
    }
    csv.close();
    return true;
  }

  public final ScoreFormatter getGradeTable() {
    return gradeTable;
  }
}

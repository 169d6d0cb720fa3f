package com.altevik.testgrader.ui.loadsheets;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.table.ColumnConfig;
import com.altevik.testgrader.ui.table.NumericColumn;
import com.altevik.testgrader.ui.loadsheets.edit.EditTableResources;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Color;

public final class LoadSheetColumns {
  public LoadSheetColumns() {}
  
  public static void addSkippedColumn(TableViewer tableViewer, HighlightColorProvider highlighter)
  {
    ColumnConfig skippedCol = new ColumnConfig(tableViewer, "# Skipped", new NumericColumn("numberOfSkippedQuestions")
    {
      @Override
      public final int getIntValue(Object element) {
        GradedSheet sheet = highlighter.getRowFilter().getSheet(element);
        return ExamUtils.remainingSkips(ModelController.getModel(), sheet);
      }
    });
    skippedCol.setColorProvider(new IColorProvider() {
      @Override
      public final Color getForeground(Object element) {
        return highlighter.getForeground(element);
      }
      
      @Override
      public final Color getBackground(Object element) {
        Color highlightColor = highlighter.getBackground(element);
        if (highlightColor != null) {
          return highlightColor;
        }
        GradedSheet sheet = highlighter.getRowFilter().getSheet(element);
        TestModel model = ModelController.getModel();
        // Highlight only sheets whose skipped count is off and whose error was not checked yet
        if (model == null || sheet == null
            || ExamUtils.remainingSkips(model, sheet) == ExamUtils.allowedSkips(model, sheet)) {
          return null;
        }
        AnswerSheetError error = ExamUtils.findNumSkipsError(sheet.getErrors());
        if (error != null && error.isChecked()) {
          return null;
        }
        return EditTableResources.getInstance(tableViewer.getTable().getShell()).getHighlightColor();
      }
    });
  }
}

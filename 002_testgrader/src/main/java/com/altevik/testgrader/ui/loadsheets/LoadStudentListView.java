package com.altevik.testgrader.ui.loadsheets;

import com.google.common.collect.Range;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.table.TableHelper;
import com.altevik.testgrader.ui.grading.CsvTableDialog;
import com.altevik.testgrader.ui.menu.MRUFileManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public final class LoadStudentListView extends CsvTableDialog {
  private StudentList studentList;
  
  public LoadStudentListView(Shell shell, StudentList input) {
    super(shell);
    studentList = new StudentList(input);
  }
  
  @Override
  protected final String getTitle()
  {
    return "Load Student List";
  }
  
  @Override
  protected final Object getTableInput()
  {
    return studentList.getStudents().entrySet();
  }
  
  @Override
  protected final void createColumns() {
    TableHelper tableHelper = new TableHelper(tableViewer);
    tableHelper.initialize();
    tableHelper.addTextColumn("Id", "key");
    tableHelper.addTextColumn("Name", "value");
  }
  
  @Override
  protected final Range<Integer> getValidRange()
  {
    return Range.closed(Integer.valueOf(12), Integer.valueOf(18));
  }
  
  @Override
  protected final MRUFileManager.FileType getFileType()
  {
    return MRUFileManager.FileType.StudentList;
  }
  
  @Override
  protected final String getDataName()
  {
    return "Student List";
  }
  
  @Override
  protected final boolean writeCsvFile(String path)
  {
    studentList.saveCsv(path);
    return true;
  }
  
  @Override
  protected final boolean loadFromModel(TestModel model)
  {
    studentList = model.getClassList();
    return true;
  }
  
  @Override
  protected final boolean loadFile(String path)
  {
    studentList = StudentList.load(path);
    return true;
  }
  
  @Override
  protected final void addBottomMenuItems(Menu bottomMenu) {}
  
  @Override
  protected final void addTopMenuItems(Menu topMenu) {
    MenuItem item = new MenuItem(topMenu, SWT.NONE);
    item.setText("Clear Student List of All Entries");
    item.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent e) {
        clearEntries();
      }
    });
  }
  
  protected final void clearEntries() {
    studentList = new StudentList();
    tableViewer.setInput(getTableInput());
  }

  public final StudentList getStudentList()
  {
    return studentList;
  }
}

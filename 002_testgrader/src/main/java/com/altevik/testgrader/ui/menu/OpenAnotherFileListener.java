/*
 * Handles a 'from Another ... File...' item. If the user agrees to how unsaved changes are
 * handled, it shows an open dialog filtered for its FileType, starting in the model's file
 * directory. The chosen file is then opened as an exam.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.menu.MRUFileManager.FileType;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

public final class OpenAnotherFileListener extends SelectionAdapter
{
    private final FileType fileType;

    public OpenAnotherFileListener(FileType type) {
        this.fileType = type;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // A false result from confirmSaveChanges ends the action before any dialog appears.
        if (!MainWindow.getInstance().getSaveAgent().confirmSaveChanges()) {
            return;
        }

        final FileDialog fileChooser = new FileDialog(MainWindow.getShell(), SWT.OPEN);
        if (fileType == FileType.GeneratedAnswerSheet) {
            fileChooser.setFilterNames(new String[]{"Generated Answer Sheet Files (*.pdf)", "All Files (*.*)"});
            fileChooser.setFilterExtensions(new String[]{"*.pdf", "*.*"});
        } else {
            ExamUtils.setExamFileFilters(fileChooser);
        }
        fileChooser.setFilterPath(ModelController.getFileDirectory());

        final String selectedFilePath = fileChooser.open();
        // FileDialog.open returns null when the user cancels.
        if (selectedFilePath == null) {
            return;
        }

        File file = new File(selectedFilePath);
        // The title is updated only when the open reports success.
        if (ExamUtils.openExamFile(file)) {
            MainWindow.getInstance().updateTitle();
        }
    }

}

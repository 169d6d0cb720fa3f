/*
 * Opens a recent file from a 'New Exam from ... File' submenu as an exam, once the user has dealt
 * with unsaved changes.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.MainWindow;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a recent file in the editor view.
 */
public final class OpenRecentFileListener extends SelectionAdapter
{
    private final File file;

    public OpenRecentFileListener(File file) {
        this.file = file;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!MainWindow.getInstance().getSaveAgent().confirmSaveChanges()) {
            return;
        }

        ExamUtils.openExamFile(file);

        // The title is refreshed whether or not openExamFile succeeded.
        MainWindow.getInstance().updateTitle();
    }
}

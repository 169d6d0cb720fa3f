/*
 * Opens a recent file from the File menu through MainWindow.openFile when its path is valid and
 * the file exists. Otherwise it shows and logs an error and drops the file from the recent list.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a recent file in the editor view.
 */
public final class OpenMRUFileListener extends SelectionAdapter
{
    private final File file;

    public OpenMRUFileListener(File file)
    {
        this.file = file;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (FileHelper.isValidPath(file.getAbsolutePath()) && file.exists()) {
            MainWindow.getInstance().openFile(file.getAbsolutePath());
        } else {
            MessageDialog2 errorMessage = new MessageDialog2();
            errorMessage
                .setTitle("Invalid File Name")
                .logError(new MessageBuilder("Unable to open file: ").appendPath(file).build())
                .show();

            // Removal is keyed as TestGrader, the type FileMenuMRUUpdater lists; it saves and
            // broadcasts, so the menus rebuild without this entry.
            MRUFileManager.getInstance().removeRecentFile(file, MRUFileManager.FileType.TestGrader);
        }
    }
}

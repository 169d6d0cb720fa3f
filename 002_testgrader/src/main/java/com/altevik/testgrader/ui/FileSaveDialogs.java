/*
 * Shows a save dialog filtered to one file type and returns the chosen file, or null when the user
 * cancels or a path, overwrite or read-only check fails. The public choosers set the filter label
 * and pattern, and the shared helper runs the checks in order.
 */
package com.altevik.testgrader.ui;

import com.altevik.testgrader.file.FileHelper;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSaveDialogs {

    private final static Logger logger = LoggerFactory.getLogger(FileSaveDialogs.class);

    private static File showSaveDialog(Shell parent, String description, String fileExtensionFilter) {
        FileDialog fileDialog = new FileDialog(parent, SWT.SAVE);
        fileDialog.setFilterNames(new String[]{description});
        fileDialog.setFilterExtensions(new String[]{fileExtensionFilter});

        String destinationFileName = fileDialog.open();
        // A cancelled dialog gives null from open, and that value reaches this path check
        // unchanged.
        if (!FileHelper.isValidPath(destinationFileName)) {
            return null;
        }

        File destinationFile = new File(destinationFileName);
        // Declining the overwrite prompt returns null before the read-only check runs.
        if (!FileHelper.confirmOverwrite(destinationFile)) {
            return null;
        }
        if (FileHelper.isReadOnly(destinationFile)) {
            return null;
        }

        logger.debug("Save to file: {}.", destinationFileName);
        return destinationFile;
    }

    public static File chooseExcelFile(Shell parent) {
        return showSaveDialog(parent, "Excel 97-2003 Workbook", "*.xls");
    }

    public static File choosePdfFile(Shell parent) {
        return showSaveDialog(parent, "PDF Files", "*.pdf");
    }
}

/*
 * Menu listener that loads a student list for the current model. It opens a LoadStudentListView on
 * the model's class list. Only when that dialog closes with OK does it pass the view's resulting
 * list to SheetSourceUpdater, so the source labels show it; a cancel leaves them unchanged.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.ui.loadsheets.LoadStudentListView;
import com.altevik.testgrader.ui.loadsheets.SheetSourceUpdater;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public final class LoadStudentListListener implements Listener
{
    private final Shell shell;

    public LoadStudentListListener(Shell shell) {
        this.shell = shell;
    }

    @Override
    public void handleEvent(Event event)
    {
        StudentList studentList = ModelController.getModel().getClassList();

        // First load the student list
        LoadStudentListView loadStudentListView = new LoadStudentListView(shell, studentList);
        int returnCode = loadStudentListView.open();

        if (returnCode == Window.OK) {
            // Update the student list source labels.
            SheetSourceUpdater.updateSource(loadStudentListView.getStudentList());
        }
    }

}

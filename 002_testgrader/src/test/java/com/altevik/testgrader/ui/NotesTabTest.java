/*
 * Checks that NotesTab's text box and the model's notes follow each other both ways. Typed text
 * reaches the model, with its outer spaces trimmed, once the modified check runs, and a model
 * swapped in by replaceModel fills the box.
 */
package com.altevik.testgrader.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.notestab.NotesTab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class NotesTabTest {

    @Test
    void notesAreKeptInTheModel() {
        Shell shell = new Shell(Display.getDefault());
        try {
            TabFolder folder = new TabFolder(shell, SWT.NONE);
            NotesTab tab = new NotesTab(folder);
            // The notes Text is taken as the first child of the tab's control composite; the cast
            // fails if another control comes first.
            Text notes = (Text) ((Composite) tab.getTabItem().getControl()).getChildren()[0];
            ModelController.replaceModel(new TestModel(), null);

            notes.setText("  Bring a pencil.  ");
            // Nothing is copied into the model until this check runs; the expected value shows the
            // two spaces on each side dropped.
            ModifiedModelSaveAgent.postModifiedCheck();
            assertEquals("Bring a pencil.", ModelController.getModel().getNotes());

            TestModel loaded = new TestModel();
            loaded.setNotes("Second exam");
            ModelController.replaceModel(loaded, null);
            assertEquals("Second exam", notes.getText());
        } finally {
            shell.dispose();
        }
    }
}

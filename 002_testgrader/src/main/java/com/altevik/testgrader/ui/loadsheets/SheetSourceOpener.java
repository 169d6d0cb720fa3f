/*
 * Wires a button to a dialog for editing the class list. The dialog starts from the model's
 * current class list. On OK the edited list goes to SheetSourceUpdater, which stores it and
 * notifies listeners only if it differs; a cancelled dialog changes nothing.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.ui.TabPage;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public final class SheetSourceOpener {
    private final TabPage parentView;
    private final SheetSourceUpdater sourceUpdater;
    
    public SheetSourceOpener(TabPage parentView, SheetSourceUpdater sourceUpdater, Button openButton) {
        this.parentView = parentView;
        this.sourceUpdater = sourceUpdater;
        
        openButton.addSelectionListener(new SelectionAdapter() {
    		@Override
			public final void widgetSelected(SelectionEvent e) {
				openSourceDialog();
			}
		});
    }
    
	protected final void openSourceDialog() {
		StudentList originalPairs = ModelController.getModel().getClassList();
		
		LoadStudentListView viewer = new LoadStudentListView(this.parentView.getShell(), originalPairs);
		// open() blocks until the dialog closes and returns the code of the button that closed it.
		int result = viewer.open();
		
		if (result == Window.OK) {
			StudentList pairs = viewer.getStudentList();
			SheetSourceUpdater.updateSource(pairs);
		}
	}

}

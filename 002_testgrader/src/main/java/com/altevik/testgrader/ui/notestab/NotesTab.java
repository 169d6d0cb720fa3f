/*
 * Builds the Notes tab: a bordered, wrapping multi-line text field filling a panel, tied to the
 * model's notes by a NotesController. The tooltip, panel, field, controller and the tab's control
 * are all set up in build.
 */
package com.altevik.testgrader.ui.notestab;

import com.altevik.testgrader.ui.TabPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public final class NotesTab extends TabPage {
    public NotesTab(TabFolder parentTabFolder) {
        super(parentTabFolder, "Notes");
    }
    
    private Text notesText;

    @Override
    public final void build() {
        getTabItem().setToolTipText("Grader's Notes");
        GridLayout gridLayout;
        Composite mainPanel = new Composite(getTabFolder(), SWT.NONE);
        mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        (gridLayout = new GridLayout()).marginHeight = 3;
        gridLayout.marginWidth = 3;
        mainPanel.setLayout(gridLayout);
        (this.notesText = new Text(mainPanel, SWT.MULTI | SWT.BORDER
                | SWT.WRAP) ).setLayoutData(new GridData(GridData.FILL_BOTH));
        // The controller is not stored; the widget's focus listeners and the event bus hold it.
        new NotesController(this.notesText);
        getTabItem().setControl(mainPanel);
    }
}

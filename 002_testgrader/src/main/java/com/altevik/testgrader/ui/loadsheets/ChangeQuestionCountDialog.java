/*
 * A modal dialog that lets the user pick a new question count from 1 to 100 with a spinner,
 * starting from the count passed in. The value is copied out of the spinner only when OK is
 * pressed. So after open() returns, getQuestionCount gives the chosen count on OK and the original
 * count on cancel.
 */
package com.altevik.testgrader.ui.loadsheets;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public final class ChangeQuestionCountDialog extends TrayDialog {

	/**
	 * Holds the initial count until OK is pressed, and the spinner's value after that.
	 */
	private int questionCount;
	private Spinner questionSpinner;
	
	public ChangeQuestionCountDialog(Shell parentShell, int questionCount) {
		super(parentShell);
		this.questionCount = questionCount;
	}
	
	@Override
	protected final void configureShell(Shell shell) {
	    super.configureShell(shell);
	    shell.setText("Change Number of Test Questions");
	}

	@Override
	protected final Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 3;
	    
		containerLayout.marginHeight = 6;
		containerLayout.marginWidth = 6;

		containerLayout.verticalSpacing = 6;
		containerLayout.horizontalSpacing = 6;
		composite.setLayout(containerLayout);
	    
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		
		Label label = null;
		label = new Label(composite, SWT.NONE);
        label.setText("Change all Answer Sheets to Have:");

        // READ_ONLY stops typing into the field, so the value changes only through the arrows and
        // page keys, within the 1 to 100 range set next.
        questionSpinner = new Spinner(composite, SWT.READ_ONLY | SWT.BORDER);
        questionSpinner.setMinimum(1);
        questionSpinner.setMaximum(100);
        questionSpinner.setIncrement(1);
        // A page step moves the count by 5, so from 10 one page up gives 15.
        questionSpinner.setPageIncrement(5);
        questionSpinner.setSelection(questionCount);

        label = new Label(composite, SWT.NONE);
        label.setText("Questions.");

        return composite;
    }

	@Override
    protected final void okPressed() {
        // The value must be read before super.okPressed(), which closes the dialog and disposes
        // the spinner.
        this.questionCount = questionSpinner.getSelection();
        super.okPressed();
    }
    
    public final int getQuestionCount() {
        return questionCount;
    }
}

/*
 * A menu action that deletes the answer sheet in the selected results-table row once the user
 * confirms. It removes the sheet from the model by id, reloads the table from the model's sheets,
 * repacks the columns and posts a ReadOnlyAnswerSheetsEvent carrying the remaining sheets.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ReadOnlyAnswerSheetsEvent;
import com.altevik.testgrader.ui.table.TableHelper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;

public final class DeleteAnswerSheetAction extends Action {
	
	private final LoadCompletedAnswerSheetsUI sheetsUI;
	
	public DeleteAnswerSheetAction(LoadCompletedAnswerSheetsUI sheetsUI) {
		super("Delete Answer Sheet");
		this.sheetsUI = sheetsUI;
	}

	@Override
	public final void run() {
		if (sheetsUI.getTable().getSelectionCount() == 0) {
			new MessageDialog2()
				.setTitle("No Student Selected")
				.errorMessage("Please select a student.")
				.show();
			
			return;
		}

		// When several rows are selected, only the first one is deleted.
		TableItem item = sheetsUI.getTable().getSelection()[0];
		GradedSheet gradedSheet = (GradedSheet)item.getData();
		String mesg;
		
		// The prompt names the student as "Name (id)" when a name is present, and shows the id
		// alone when the name is blank.
		if (StringUtils.isNotBlank(gradedSheet.getStudentName())) {
			mesg = String.format("%s (%s)", gradedSheet.getStudentName(), gradedSheet.getId());
		} else {
			mesg = gradedSheet.getId();
		}
		
		mesg = "Are you sure you want to delete answer sheet for " + mesg + "?";
		
		int result = new MessageDialog2()
			.setTitle("Confirm Answer Sheet Delete")
			.warningMessage(mesg)
			.show();
		
		// Any other dialog result leaves the model and the table untouched.
		if (result == SWT.OK) {
			ModelController.getModel().getAnswerSheets().remove(gradedSheet.getId());
			sheetsUI.getTableViewer().setInput(ModelController.getModel().getAnswerSheets().getSheets());
			TableHelper.packColumns(sheetsUI.getTable());
			EventBusProvider.getEventBus().post(new ReadOnlyAnswerSheetsEvent(ModelController.getModel().getAnswerSheets().getSheets()));
		}
		
	}
	
}

/*
 * A menu action that opens an edit dialog for the selected answer sheet and applies the result to
 * the model. The dialog edits a copy, so the original sheet stays untouched unless OK is pressed.
 * A changed id removes the old entry and announces the whole sheet set. Other edits post a
 * SetChangedEvent with the old and new sheet. The shared SourceFileLocator keeps directories found
 * while locating source files and is cleared whenever a ModelPairEvent arrives.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.events.SetChangedEvent;
import com.altevik.testgrader.ui.loadsheets.LoadCompletedAnswerSheetsUI;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class EditAnswersAction extends Action {

	private final LoadCompletedAnswerSheetsUI sheetsUI;
	/**
	 * Kept across runs so that remembered directories are reused; it is cleared in
	 * listenToModelLoaded.
	 */
	private SourceFileLocator fileLocator = new SourceFileLocator();

	public EditAnswersAction(LoadCompletedAnswerSheetsUI sheetsUI) {
		super("Edit Student Info and Answers");
		this.sheetsUI = sheetsUI;
		// Registering here is what lets listenToModelLoaded receive events from the bus.
		EventBusProvider.getEventBus().register(this);
	}

	@Override
	public void run() {
		if (sheetsUI.getTable().getSelectionCount() == 0) {
			new MessageDialog2()
			.setTitle("No Student Selected")
			.errorMessage("Please select a student.")
			.show();
			return;
		} 

		Shell parent = sheetsUI.getShell();
		// The busy cursor covers the whole dialog session and is restored in the finally block on
		// every path, including exceptions.
		BusyCursor busy = new BusyCursor(parent);

		try {
			TableItem item = sheetsUI.getTable().getSelection()[0];
			GradedSheet sheet = (GradedSheet)item.getData();

			AnswerSheetIdValidator idValidator = new AnswerSheetIdValidator(
					ModelController.getModel().getAnswerSheets(),
					sheet,
					ModelController.getModel().getAnswerSheetDefinition()
					);

			GradedSheet editedSheet = sheet.copy();
			AnswerSheetEditDialog dlg = new AnswerSheetEditDialog(
					parent, 
					"Edit Student Info and Answers", 
					editedSheet, 
					idValidator, 
					ModelController.getModel().getAnswerSheetDefinition(),
					ModelController.getModel(),
					fileLocator,
					busy
					);

			int result = dlg.open();

			if (result == Window.OK) {
				if (!sheet.equals(editedSheet)) {

					// Both ids are normalized before they are compared, so ids the normalizer maps
					// to the same string count as unchanged. The old entry is removed under its
					// normalized form.
					String origStudentId = ExamUtils.normalizeId(sheet.getId());
					String newStudentId = ExamUtils.normalizeId(editedSheet.getId());

					boolean idChanged = !origStudentId.equals(newStudentId);

					if (idChanged) {
						ModelController.getModel().getAnswerSheets().remove(origStudentId);
					}

					// When the dialog returns an answer sheet, its source, id boxes, name image
					// and bar code replace those of the edited copy before it is added.
					AnswerSheet s = dlg.getAnswerSheet();

					if (s != null) {
						editedSheet.setSource(s.getSource());
						editedSheet.setIdBoxes(s.getIdBoxes());
						editedSheet.setImageOfWrittenName(s.getImageOfWrittenName());
						editedSheet.setFormBarCodeValue(s.getFormBarCodeValue());
					}

					List<GradedSheet> sheets = LoadCompletedAnswerSheetsUI.addAndCopySheets(ModelController.getModel().getAnswerSheets(), editedSheet);

					// A blank name is filled from the class list using the new normalized id.
					if (StringUtils.isBlank(editedSheet.getStudentName())) {
						editedSheet.setStudentName(ModelController.getModel().getClassList().getName(newStudentId));
					}

					sheetsUI.getTableViewer().setInput(sheets);
					sheetsUI.refreshTableLayout();

					// A changed id alters the set of keys, so the whole sheet set is announced;
					// otherwise only the single sheet's change is posted.
					if (idChanged) {
						sheetsUI.postAnswerSheetsChanged();
					} else {
						EventBusProvider.getEventBus().post(new SetChangedEvent(sheet, editedSheet));
					}

				} else {
					// With no field changes but a saved image, the original sheet is updated in
					// place, form bar code included.
					if (dlg.getAnswerSheet() != null) {
						AnswerSheet s = dlg.getAnswerSheet();
						sheet.setSource(s.getSource());
						sheet.setIdBoxes(s.getIdBoxes());
						sheet.setImageOfWrittenName(s.getImageOfWrittenName());
						sheet.setFormBarCodeValue(s.getFormBarCodeValue());

						EventBusProvider.getEventBus().post(new SetChangedEvent(editedSheet, sheet));
					}
				}
			}

		} catch (Exception e) {
			// Any failure is reported to the user in a dialog instead of propagating.
			new MessageDialog2().exceptionError(e).show();
		} finally {
			busy.restore();
		}
	}

	@Subscribe
	public void listenToModelLoaded(ModelPairEvent event) {
		fileLocator.clear();
	}
}

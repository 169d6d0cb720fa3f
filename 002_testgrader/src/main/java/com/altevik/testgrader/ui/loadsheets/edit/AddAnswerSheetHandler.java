package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.loadsheets.LoadCompletedAnswerSheetsUI;

import java.util.List;

import org.eclipse.jface.window.Window;

/**
 * Adds an answer sheet typed in by hand: an empty manual sheet is filled in the edit dialog and,
 * on OK, added to the loaded sheets.
 */
public final class AddAnswerSheetHandler {

	private final LoadCompletedAnswerSheetsUI sheetsUI;
	private final SourceFileLocator fileLocator = new SourceFileLocator();

	public AddAnswerSheetHandler(LoadCompletedAnswerSheetsUI sheetsUI) {
		this.sheetsUI = sheetsUI;
	}

	public final void addAnswerSheetManually() {
		TestModel model = ModelController.getModel();
		GradedSheet sheet = new AnswerSheetBuilder().initialize(model.getNumItems()).build();
		BusyCursor busy = new BusyCursor(sheetsUI.getShell());
		try {
			AnswerSheetEditDialog dlg = new AnswerSheetEditDialog(sheetsUI.getShell(), "Add Answer Sheet by Hand", sheet,
					new AnswerSheetIdValidator(model.getAnswerSheets(), null, model.getAnswerSheetDefinition()),
					model.getAnswerSheetDefinition(), model, fileLocator, busy);
			if (dlg.open() == Window.OK) {
				// A sheet saved as an image file takes that file as its source.
				AnswerSheet saved = dlg.getAnswerSheet();
				if (saved != null) {
					sheet.setSource(saved.getSource());
					sheet.setIdBoxes(saved.getIdBoxes());
					sheet.setImageOfWrittenName(saved.getImageOfWrittenName());
					sheet.setFormBarCodeValue(saved.getFormBarCodeValue());
				}
				List<GradedSheet> sheets = LoadCompletedAnswerSheetsUI.addAndCopySheets(model.getAnswerSheets(), sheet);
				sheetsUI.getTableViewer().setInput(sheets);
				sheetsUI.refreshTableLayout();
				sheetsUI.postAnswerSheetsChanged();
			}
		} finally {
			busy.restore();
		}
	}
}

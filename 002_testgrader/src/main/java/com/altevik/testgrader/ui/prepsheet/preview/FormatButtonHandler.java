/*
 * Lets a button open a modal format dialog for the current answer sheet definition, and saves the
 * edited definition back into the shared model. A click calls openDialog(null). openDialog wraps
 * the model's definition in a PrepsheetFormat and shows it in FormattedContentDialog. If the user
 * confirms and returns a new, non-null definition that differs from the old one, it stores that
 * definition in ModelController and posts an AnswerSheetDefinitionChangedEvent carrying both the
 * old and the new values.
 */
package com.altevik.testgrader.ui.prepsheet.preview;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.format.ContentValidationResult;
import com.altevik.testgrader.ui.format.FormattedContentDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public final class FormatButtonHandler {
    private final Shell shell;

    public FormatButtonHandler(Button button) {
        shell = button.getShell();
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                openDialog(null);
            }
        });
    }

    /**
     * Returns true only when a different definition was stored and announced. A cancelled dialog,
     * a null result or an unchanged definition returns false and touches nothing. The button
     * passes a null error, and the error is handed to the dialog as given.
     */
    public boolean openDialog(ContentValidationResult error) {
        AnswerSheetDefinition oldModel = ModelController.getModel().getAnswerSheetDefinition();
        PrepsheetFormat input = new PrepsheetFormat(oldModel);
        FormattedContentDialog dialog = new FormattedContentDialog(shell, input, error);
        if (dialog.open() != Window.OK)
            return false;
        // If the dialog returned any other FormatSource type, this cast would throw
        // ClassCastException.
        PrepsheetFormat result = (PrepsheetFormat) dialog.getFormatted();
        if (result == null)
            return false;
        AnswerSheetDefinition newModel = result.getModel();
        // Compares with equals, so confirming without real changes posts no event.
        if (oldModel.equals(newModel))
            return false;
        // The model is updated before the event is posted, so subscribers that read
        // ModelController already see newModel.
        ModelController.getModel().setAnswerSheetDefinition(newModel);
        EventBusProvider.getEventBus().post(new AnswerSheetDefinitionChangedEvent("Format", oldModel, newModel));
        return true;
    }
}

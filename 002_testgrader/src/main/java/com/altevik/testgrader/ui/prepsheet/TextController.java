/*
 * Binds a text field to a string from the model. The constructor shows getText's value, sizes the
 * field and listens for focus loss, where subclasses commit edits. showError reports an unreadable
 * list of questions, then selects the field's whole text and refocuses it so the entry can be
 * corrected at once.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.dialog.MessageDialog2;

import org.eclipse.swt.widgets.Text;

public abstract class TextController extends AnswerSheetController {
    protected final Text text;
    
    public TextController(final Text text) {
        this.text = text;
        this.refresh();
        this.text.pack();
        this.text.addFocusListener(this);
    }

    @Override
    public final void refresh() {
        this.text.setText(this.getText());
    }

    public abstract String getText();

    protected final void showError(final UiIOException uiIOException) {
        new MessageDialog2().setTitle("Invalid List of Quesitons")
                .cancelMessage(String.format("Failed to read a list of questions: %s", uiIOException.getMessage())).show();
        this.text.selectAll();
        this.text.setFocus();
    }
}

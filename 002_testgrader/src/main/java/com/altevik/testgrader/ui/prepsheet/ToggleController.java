/*
 * Binds a check box to a boolean from the model: refresh sets the box from isChecked, and
 * subclasses write changes back in focusLost.
 */
package com.altevik.testgrader.ui.prepsheet;

import org.eclipse.swt.widgets.Button;

public abstract class ToggleController extends AnswerSheetController {
    protected final Button checkBox;

    public ToggleController(final Button checkBox) {
        this.checkBox = checkBox;
        this.refresh();
        this.checkBox.addFocusListener(this);
    }

    @Override
    public final void refresh() {
        this.checkBox.setSelection(isChecked());
    }

    public abstract boolean isChecked();
}

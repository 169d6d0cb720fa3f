/*
 * Binds a spinner to an integer from the model. init shows the value, sizes the spinner and
 * listens for focus loss, where subclasses write the value back. On Mac each modification also
 * commits through focusLost.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.ui.app.AppInfo;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Spinner;

public abstract class SpinnerController extends AnswerSheetController {
    protected final Spinner spinner;

    public SpinnerController(final Spinner spinner) {
        this.spinner = spinner;
        this.init();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected void init() {
        this.refresh();
        this.spinner.pack();
        this.spinner.addFocusListener(this);
        if (AppInfo.isMac()) {
            this.spinner.addModifyListener(new ModifyListener() {
                public final void modifyText(final ModifyEvent modifyEvent) {
                    SpinnerController.this.focusLost(null);
                }
            });
        }
    }

    @Override
    public final void refresh() {
        this.spinner.setSelection(this.getValue());
    }

    public abstract int getValue();
}

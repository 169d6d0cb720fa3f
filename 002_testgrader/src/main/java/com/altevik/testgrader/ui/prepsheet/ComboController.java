/*
 * Binds a read-only combo to an enum value in the model. The constructor fills the items from the
 * given labels, selects the current value and listens for focus loss, where subclasses write the
 * choice back. On Mac every modification also commits immediately through focusLost.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.altevik.testgrader.ui.app.AppInfo;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

public abstract class ComboController extends AnswerSheetController {
    protected final Combo combo;

    public ComboController(final Combo combo, final String[] values) {
        this.combo = combo;
        for (final String s : values) {
            this.combo.add(s);
        }
        this.refresh();
        this.combo.addFocusListener(this);
        if (AppInfo.isMac()) {
            this.combo.addModifyListener(new ModifyListener() {
                public final void modifyText(final ModifyEvent modifyEvent) {
                    ComboController.this.focusLost(null);
                }
            });
        }
    }

    @Override
    public final void refresh() {
        // The labels must follow the enum's declaration order, because the ordinal is used as the
        // item index; ordinal 2 selects the third label.
        final int index = this.selectedValue().ordinal();
        this.combo.select(index);
    }

    public abstract Enum<?> selectedValue();
}

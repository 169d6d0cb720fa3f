/*
 * Maps the boolean "always show name image" option onto a two-entry combo, where index 0 means
 * true and index 1 means false. refresh selects the entry from the model. Focus loss, or a commit
 * request forwarded by the base class, writes the selection back through applyOptions when it
 * differs from the model. On a Mac every modification of the combo commits at once instead of
 * waiting for focus loss.
 */
package com.altevik.testgrader.ui.printout.ctrl;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.ui.app.AppInfo;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

public final class NameImageController extends PrintoutOptionsController {
  private final Combo combo;
  /**
   * Order matters: refresh and focusLost treat index 0 as true and index 1 as false.
   */
  private static String[] choices = new String[] {
    "Always", "Only When Student Name is Not Avaialable"
  };

  public NameImageController(final Combo combo) {
    this.combo = combo;

    // Populate combo control with options.
    for (final String choice : choices) {
      this.combo.add(choice);
    }

    refresh();
    this.combo.addFocusListener(this);

    if (AppInfo.isMac()) {
      combo.addModifyListener(new ModifyListener() {
        @Override
        public void modifyText(final ModifyEvent e) {
          // Passes null as the event, so focusLost must not read its argument.
          focusLost(null);
        }
      });
    }
  }

  private boolean currentAlwaysShowNameImage() {
    return ModelController.getModel().getPrintoutOptions()
        .isAlwaysShowNameImage();
  }

  @Override
  public void refresh() {
    combo.select(currentAlwaysShowNameImage() ? 0 : 1);
  }

  @Override
  public void focusLost(FocusEvent e) {
    // With nothing selected SWT returns -1, which counts as false here.
    boolean newValue = combo.getSelectionIndex() == 0;
    if (newValue == currentAlwaysShowNameImage()) return;

    // Update the model if current user setting does not match
    // what is already stored in there.
    applyOptions(new PrintoutOptionsBuilder()
        .printoutOptions(ModelController.getModel().getPrintoutOptions())
        .isAlwaysShowNameImage(newValue)
        .build()
    );
  }
}

/*
 * Binds an SWT text field to the footnote in the model's printout options. The constructor fills
 * the field from the model and starts listening for focus loss. On focus loss, or when the base
 * class forwards a commit request with a null event, the trimmed text replaces the footnote
 * through applyOptions unless it matches the stored one.
 */
package com.altevik.testgrader.ui.printout.ctrl;

import com.google.common.base.Strings;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Controller for the field which stores printout option "footnote".
 *
 */
public final class FootnoteController extends PrintoutOptionsController {
  private final Text footnoteText;

  public FootnoteController(final Text footnoteText) {
    this.footnoteText = footnoteText;

    refresh();
    footnoteText.pack();
    footnoteText.addFocusListener(this);
  }

  @Override
  public void refresh() {
    footnoteText.setText(currentFootnote());
  }

  /**
   * A null footnote reads as an empty string, so the field is never set to null.
   */
  private String currentFootnote() {
    return Strings.nullToEmpty(
        ModelController.getModel().getPrintoutOptions().getFootnote());
  }

  @Override
  public void focusLost(FocusEvent e) {
    String newFootnote = footnoteText.getText().trim();

    // Ignore insignificant updates.
    if (TextUtils.equalsIgnoreCarriageReturn(newFootnote, currentFootnote().trim())) {
      return;
    }

    applyOptions(new PrintoutOptionsBuilder()
        .printoutOptions(ModelController.getModel().getPrintoutOptions())
        .footnote(newFootnote)
        .build()
    );
  }
}

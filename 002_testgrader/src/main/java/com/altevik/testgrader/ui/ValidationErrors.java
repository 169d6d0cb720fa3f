/*
 * Gathers validation messages as bullets separated by blank lines and shows them together in one
 * dialog, then focuses the first control passed to addMessage, selecting its text when it is a
 * Text field.
 */
package com.altevik.testgrader.ui;

import com.altevik.testgrader.ui.dialog.MessageDialog2;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public final class ValidationErrors {

  private StringBuilder messages = new StringBuilder();
  private Control focusTarget = null;
  

  public final void addMessage(Control focusOnThis, String s) {
    messages.append("\u2022 ");
    messages.append(s);
    messages.append('\n');
    messages.append('\n');
    // Only the first control is kept, so focus goes to the earliest reported problem.
    if (focusTarget == null) {
      focusTarget = focusOnThis;
    }
  }
  
  public final boolean isEmpty() {
    return messages.length() == 0 ? true : false;
  }

  
  public final void show() {
    new MessageDialog2()
      .setTitle("Input Validation Failed")
      .cancelMessage(messages.toString())
      .show()
      ;
    
    if (focusTarget instanceof Text) {
      ((Text)focusTarget).selectAll();
    }
    focusTarget.setFocus();
  }
}

/*
 * Keeps a group of buttons in step with the option that orders printout pages by student name or
 * by id. The constructor labels each button and stores its IdentifierKind as the button's data.
 * refresh selects the button whose data matches the model. Any selection event, focus loss or
 * commit request runs focusLost, which writes the first selected button's value back through
 * applyOptions.
 */
package com.altevik.testgrader.ui.printout.ctrl;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.IdentifierKind;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Controller for choosing page order.
 *
 */
public final class OrderPagesController extends PrintoutOptionsController {
  /**
   * labels and orderValues are parallel arrays: index 0 labels NAME and index 1 labels ID.
   */
  private static final String[] labels = new String[] { "Name", "Id" };
  private static final IdentifierKind[] orderValues = new IdentifierKind[] {
    IdentifierKind.NAME, IdentifierKind.ID
  };

  private final Button[] buttons;

  public OrderPagesController(final Button... buttons) {
    this.buttons = buttons;

    // Common listener to use for all buttons.
    SelectionAdapter listener = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        focusLost(null);
      }
    };

    // Loops over orderValues, not buttons, so the caller must pass at least two buttons. Any extra
    // buttons get no label, data or listener.
    for (int i=0; i < orderValues.length; i++) {
      final Button button = buttons[i];
      final String label = labels[i];
      final IdentifierKind orderValue = orderValues[i];

      button.setText(label);
      button.setData(orderValue);

      button.addSelectionListener(listener);
    }

    refresh();
  }

  private IdentifierKind currentOrder() {
    return ModelController.getModel().getPrintoutOptions().getOrderPagesBy();
  }

  @Override
  public void refresh() {
    IdentifierKind pagesOrderBy = currentOrder();

    for (int i=0; i < buttons.length; i++) {
      Button b = buttons[i];
      // Compares by identity, which is how enum constants compare. A button without data never
      // matches a non-null order.
      b.setSelection(pagesOrderBy == b.getData());
    }
  }

  @Override
  public void focusLost(FocusEvent e) {
    IdentifierKind chosenValue = null;

    // Locate user selection -- the first selected button wins.
    for (int i=0; i < buttons.length; i++) {
      final Button b = buttons[i];

      if (b.getSelection()) {
        chosenValue = (IdentifierKind)b.getData();
        break;
      }
    }

    // With no button selected the model is left unchanged.
    if (chosenValue == null) return;

    if (chosenValue == currentOrder()) return;
    applyOptions(new PrintoutOptionsBuilder()
        .printoutOptions(ModelController.getModel().getPrintoutOptions())
        .orderPagesBy(chosenValue)
        .build()
    );
  }
}

package com.altevik.testgrader.ui.printout.ctrl;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FlagChangedEvent;
import com.altevik.testgrader.ui.events.ModelComponentChangedEvent;
import com.altevik.testgrader.ui.events.ModelPairEvent;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Controller for printout options.
 *
 */
public abstract class PrintoutOptionsController implements FocusListener {
  /**
   * Registers on the event bus, so every controller refreshes when a model loads and commits when
   * asked.
   */
  public PrintoutOptionsController() {
    EventBusProvider.getEventBus().register(this);
  }

  /**
   * Refresh associated UI control.
   */
  public abstract void refresh();

  @Subscribe
  public void listenToModelLoaded(final ModelPairEvent pair) {
    refresh();
  }

  @Override
  public void focusGained(FocusEvent e) {
    // Do nothing.
  }

  /**
   * Calls focusLost with null, so subclasses must accept a null event.
   */
  @Subscribe
  public void listenToCommitChangesRequested(final FlagChangedEvent e) {
    // Commit pending changes as if focus was lost.
    focusLost(null);
  }

  /**
   * Apply options to the model.
   *
   * @param newOptions Non-null printout options.
   */
  protected final void applyOptions(final PrintoutOptions newOptions) {
    // Compares against the model's current options; equal options cause no store and no event.
    final PrintoutOptions oldOptions =
        ModelController.getModel().getPrintoutOptions();

    if (! oldOptions.equals(newOptions)) {
      // store updated options in the model
      ModelController.getModel().setPrintoutOptions(newOptions);

      // signal that printout options have been modified
      EventBusProvider.getEventBus().post(
          new ModelComponentChangedEvent<PrintoutOptions>(
              "PrintoutOptionsChanged", oldOptions, newOptions));
    }
  }
}

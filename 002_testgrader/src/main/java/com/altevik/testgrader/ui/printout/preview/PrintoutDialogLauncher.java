package com.altevik.testgrader.ui.printout.preview;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ModelComponentChangedEvent;
import com.altevik.testgrader.ui.format.FormattedContentDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Class responsible for showing printout options dialog in response to the button click.
 *
 */
public final class PrintoutDialogLauncher {
  private final Shell shell;

  /**
   * The shell is taken once here and used as the parent of every dialog this button opens.
   */
  public PrintoutDialogLauncher(final Button editButton) {
    this.shell = editButton.getShell();

    editButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {

        // Model and options are read at click time, so each dialog starts from the current ones.
        final TestModel model = ModelController.getModel();
        final PrintoutOptions options =
            model.getPrintoutOptions();

        final PrintoutPreview content = new PrintoutPreview(model, options);
        final FormattedContentDialog dialog =
            new FormattedContentDialog(getShell(), content, null);

        // Start editing dialog.
        // When done, if the result is not null, apply it to the model.
        if (dialog.open() != 0) return; // 0 is the OK return code
        final PrintoutPreview result = (PrintoutPreview)dialog.getFormatted();
        // A dialog closed with OK but no result leaves the model unchanged.
        if (result == null) return;

        // Apply modified printout options.
        final PrintoutOptions newOptions = result.getOptions();
        // Unchanged options are neither stored nor announced; the event carries both the old and
        // the new options.
        if (! options.equals(newOptions)) {
          model.setPrintoutOptions(newOptions);

          EventBusProvider.getEventBus().post(
              new ModelComponentChangedEvent<PrintoutOptions>(
                  "PrintoutOptionsChanged", options, newOptions));
        }
      }
    });
  }

  private Shell getShell() {
    return shell;
  }
}

/*
 * Configures and shows an SWT message box through chained setters. Style presets choose the
 * buttons and icon, and the error presets also log and fill in a default title. show opens the box
 * on the main window's shell. The title is read only when the box opens and falls back to the
 * application title if none was set. show works from any thread, but only the UI thread gets the
 * user's answer.
 */
package com.altevik.testgrader.ui.dialog;

import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.UiIOException;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageDialog2 {

    private static final Logger logger = LoggerFactory.getLogger(MessageDialog2.class);

    private String title;

    private String message;

    private int style;

    /**
     * Defaults give an OK-only box with an empty message; the title stays null until it is set.
     */
    public MessageDialog2() {
        this.message = "";
        this.style = SWT.OK;
    }

    public final MessageDialog2 setTitle(
        String title
    ) {
        this.title = title;
        return this;
    }

    /**
     * Fills in the title only when it is null or blank, so a title set earlier with setTitle
     * survives the error presets.
     */
    private MessageDialog2 setDefaultTitle(
        String title
    ) {
        if (StringUtils.isBlank(this.title)) {
            this.title = title;
        }
        return this;
    }

    public final MessageDialog2 setMessage(
        String message
    ) {
        this.message = message;
        return this;
    }

    public final MessageDialog2 setStyle(
        int style
    ) {
        this.style = style;
        return this;
    }

    public final MessageDialog2 errorMessage(
        String message
    ) {
        return this.setStyle(SWT.OK | SWT.ICON_INFORMATION)
            .setMessage(message);
    }

    public final MessageDialog2 cancelMessage(
        String message
    ) {
        return this.setStyle(SWT.OK | SWT.ICON_WARNING)
            .setMessage(message);
    }

    public final MessageDialog2 yesNoMessage(
        String message
    ) {
        return this.setStyle(SWT.YES | SWT.NO | SWT.ICON_QUESTION)
            .setMessage(message);
    }

    public final MessageDialog2 retryMessage(
        String message
    ) {
        return this.setStyle(SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION)
            .setMessage(message);
    }

    public final MessageDialog2 warningMessage(
        String message
    ) {
        return this.setStyle(SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION)
            .setMessage(message);
    }

    /**
     * Logs the message at error level before configuring an OK box with the error icon.
     */
    public final MessageDialog2 logError(
        String message
    ) {
        MessageDialog2.logger.error(message);
        return this.setDefaultTitle("Error Occurred")
            .setStyle(SWT.OK | SWT.ICON_ERROR)
            .setMessage(message);
    }

    public final MessageDialog2 exceptionError(
        Throwable error
    ) {
        MessageDialog2.logger.error("Error Occurred", error);
        return this.setDefaultTitle("Error Occurred")
            .setStyle(SWT.OK | SWT.ICON_ERROR)
            .setMessage(ExceptionUtils.getMessage(error));
    }

    /**
     * Reuses exceptionError for logging, title and style, then replaces its one-line message with
     * fuller text that names the file.
     */
    public final MessageDialog2 fileError(
        String message,
        File path,
        Throwable error
    ) {
        String formatted = new MessageBuilder()
            .appendFailure(message, path, error)
            .build();

        return this.exceptionError(error)
            .setMessage(formatted);
    }

    public final MessageDialog2 validationError(
        UiIOException validation
    ) {
        return this.setDefaultTitle("Data Validation Failed")
            .setStyle(SWT.OK | SWT.ICON_ERROR)
            .setMessage(validation.getMessage());
    }

    public final int show() {
        Shell shell = MainWindow.getShell();
        Display display = shell.getDisplay();

        // On the UI thread the box opens modally, and the SWT constant of the pressed button, such
        // as SWT.YES, is returned.
        if (Thread.currentThread() == display.getThread()) {
            return this.openBox(shell);

        } else {
            // From any other thread the box is queued to the UI thread and SWT.OK is returned at
            // once, whatever the user later presses. The fields are read only when the queued task
            // runs, so changes made after show still appear in the box.
            display.asyncExec(new Runnable() {
                @Override
                public final void run() {
                    MessageDialog2.this.openBox(shell);
                }
            });

            return SWT.OK;
        }
    }

    private int openBox(
        Shell shell
    ) {
        MessageBox box = new MessageBox(shell, this.style);

        box.setText((this.title != null) ? this.title : MainWindow.getAppTitle());
        box.setMessage(this.message);
        return box.open();
    }
}

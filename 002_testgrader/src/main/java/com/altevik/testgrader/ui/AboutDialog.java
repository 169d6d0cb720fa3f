/*
 * A JFace dialog showing the application icon, name and version, a website link, then either a
 * supplied message or the license expiry details, and finally an update or upgrade link.
 * openAboutDialog makes it a self-closing splash: the title-bar close style is removed, closeable
 * is cleared, and it opens without blocking and closes itself after a timer. openWithMessage opens
 * a normal blocking dialog with an OK button that shows the message instead of the license rows.
 * createDialogArea stacks rows in a FormLayout, with a running reference to the lowest control so
 * each new row attaches beneath it. closeable and message are read while the dialog opens, so they
 * must be set before open.
 */
package com.altevik.testgrader.ui;

import static java.lang.String.format;

import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.License;
import com.altevik.testgrader.util.BrowserLauncher;

import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Splash dialog or About Box, displaying product information.
 */
public final class AboutDialog extends TrayDialog {

    /**
     * True to show an OK button and allow closing from the title bar;
     * false for a splash dialog that closes itself.
     */
    private boolean closeable = true;

    /**
     * A blank or null value selects the license rows instead of the message row.
     */
    private String message = StringUtils.EMPTY;

    /**
     * Held as a field so createButtonsForButtonBar, which JFace runs after createDialogArea, can
     * give it focus in splash mode.
     */
    private Link upgradeLink;

    public AboutDialog(Shell parentShell) {
        super(parentShell);
    }

    public static void openAboutDialog(final Shell parentShell,
                                       boolean normalDismiss)
    {
        final Display display = parentShell.getDisplay();
        final AboutDialog dialog = new AboutDialog(parentShell);
        // Clears only the CLOSE bit and keeps the other inherited style bits.
        dialog.setShellStyle(dialog.getShellStyle()
                & ~SWT.CLOSE);
        dialog.closeable = false;
        display.asyncExec(new Runnable() {
            @Override
            public final void run() {
                // Non-blocking is required: a blocking open would run the event loop until the
                // dialog closed, so the timer below would never be registered and the splash,
                // which has no button or close icon, would stay open.
                dialog.setBlockOnOpen(false);
                dialog.open();
                // Closes the splash 2500 ms after it appears.
                display.timerExec(2500,
                        new Runnable() {
                    @Override
                    public final void run() {
                        dialog.close();
                    }
                });
            }
        });
    }

    @Override
    protected final void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("About " + AppInfo.getInstance().getAppName());
    }

    @Override
    protected final Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        FormLayout gridLayout = new FormLayoutBuilder()
                .useDefaults()
                .setTop(12)
                .setRight(12)
                .build();
        composite.setLayout(gridLayout);

        Label iconLabel = new Label(composite, SWT.NONE);
        // The icon is 256 pixels; the text rows are placed to its right.
        iconLabel.setImage(ImageUtils.loadCachedImage(getShell().getDisplay(),
                getClass(), "/img/TestIcon00-256.png"));
        iconLabel.pack();

        final AppInfo appInfo = AppInfo.getInstance();

        Label appLabel = new Label(composite, SWT.NONE);
        appLabel.setText(format("%s (%s)", AppInfo.getAppName(),
                appInfo.getVersion()));

        Link copyrightLink = new Link(composite, SWT.NONE);
        copyrightLink.setText(format(
                "\u00A9 2019 <a href=\"%s\">%s</a>.  " +
                "All rights reserved.",
                AppInfo.getWebsiteUrl(),
                AppInfo.getWebsiteHost()));
        BrowserLauncher.bindLink(copyrightLink);

        // Horizontal gap in pixels between the icon and every text row.
        final int offset = 8;
        new FormDataBuilder()
                .setLeft(iconLabel, offset)
                .applyTo(appLabel);
        new FormDataBuilder()
                .setLeft(iconLabel, offset)
                .setTop(appLabel, 12)
                .applyTo(copyrightLink);

        Label refreshLabel;
        // Tracks the lowest control placed so far; each row below attaches to it, and it is
        // reassigned after each new row.
        Control alpha = copyrightLink;
        if (StringUtils.isNotBlank(message)) {
            refreshLabel = new Label(composite, SWT.NONE);
            refreshLabel.setText(message);
            styleLabel(refreshLabel);
            new FormDataBuilder()
                    .setLeft(iconLabel, offset)
                    .setTop(alpha, 40)
                    .applyTo(refreshLabel);
            alpha = refreshLabel;
        } else {
            // Only Subscription, Trial and Demo licenses get a caption; any other type leaves it
            // empty, yet the expiry date is still shown.
            final License license = AppInfo.getInstance().getLicense();
            String expiryLabelText = "";
            switch (license.getType()) {
                case Subscription:
                    expiryLabelText = "Subscription license:  Expires on";
                    break;
                case Trial:
                case Demo:
                    expiryLabelText = "Evaluation copy:  Expires on";
                    break;
                default:
                    break;
            }
            final Date expiry = license.getExpiresAfter();

            Label expiryLabel = new Label(composite, SWT.NONE);
            expiryLabel.setText(expiryLabelText);

            Label expiryDate = new Label(composite, SWT.NONE);
            // Formatted in the default locale's date style, with a trailing period.
            expiryDate.setText(format("%s.",
                    DateFormat.getDateInstance().format(expiry)));
            styleLabel(expiryDate);

            new FormDataBuilder()
                    .setLeft(iconLabel, offset)
                    .setTop(alpha, 40)
                    .applyTo(expiryLabel);
            // Sits on the same row as the caption, 6 pixels to its right, so both rows attach to
            // the same control.
            new FormDataBuilder()
                    .setLeft(expiryLabel, 6)
                    .setTop(alpha, 40)
                    .applyTo(expiryDate);

            // Later rows attach to the caption, which shares its row with the date.
            alpha = expiryLabel;

            // The refresh note appears only when a refresh is due and the license has not yet
            // expired; otherwise the update row follows the expiry row.
            if (ExamUtils.isRefreshDue(license) &&
                    ! ExamUtils.isExpired(license)) {
                refreshLabel = new Label(composite, SWT.NONE);
                refreshLabel.setText(format("License key token is to be " +
                        "refreshed by %s.", DateFormat.getDateInstance().format(
                                license.getRefreshAfter())));
                new FormDataBuilder()
                        .setLeft(iconLabel, offset)
                        .setTop(alpha, 12)
                        .applyTo(refreshLabel);
                alpha = refreshLabel;
            }
        }

        Label updateLabel = new Label(composite, SWT.NONE);
        // Gives "To learn about program update/upgrade, visit:" when an update is needed, else "To
        // learn about program upgrade, visit:".
        updateLabel.setText(format(
                "To learn about program %supgrade, visit:",
                ExamUtils.needsUpdate(appInfo.getLicense())? "update/": ""));

        upgradeLink = new Link(composite, SWT.NONE);
        // The website URL serves as both the target and the visible text.
        upgradeLink.setText(format("<a href=\"%s\">%s</a>.",
                AppInfo.getWebsiteUrl(), AppInfo.getWebsiteUrl()));

        BrowserLauncher.bindLink(upgradeLink);

        // The update rows always come last, 40 pixels below whichever row was placed last above.
        new FormDataBuilder()
                .setLeft(iconLabel, offset)
                .setTop(alpha, 40)
                .applyTo(updateLabel);
        new FormDataBuilder()
                .setLeft(iconLabel, offset)
                .setTop(updateLabel, 12)
                .applyTo(upgradeLink);

        return composite;
    }

    /**
     * Uses the system list-selection colours, so the message or expiry date stands out as
     * highlighted.
     */
    private void styleLabel(Label label ) {
        Display display = getShell().getDisplay();
        label.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        label.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
    }

    /**
     * Create buttons for the button bar.  If not {@link #closeable}, then there
     * are no buttons, because it is a self-closing splash dialog.
     * 
     * @param parent the parent composite
     */
    @Override
    protected final void createButtonsForButtonBar(final Composite parent) {
        if (closeable) {
            // The OK button is the default button and takes focus, so Enter dismisses the dialog.
            createButton(parent, IDialogConstants.OK_ID,IDialogConstants.OK_LABEL, true);
            getButton(IDialogConstants.OK_ID).setFocus();
            return;
        }
        // Splash mode creates no buttons, so focus goes to the upgrade link.
        upgradeLink.setFocus();
    }

    /**
     * Overrides the superclass behavior to add a way to disallow the close icon
     * on the dialog title bar.
     * 
     * @return whether this dialog responds to shell close events
     */
    @Override
    protected final boolean canHandleShellCloseEvent() {
        // Refusing here means a shell close request does not close a splash; only its timer does.
        if (! closeable) {
            return false;
        }
        return super.canHandleShellCloseEvent();
    }

    public static void openWithMessage(final Shell parentShell,
                                       String message) {
        // The message is stored before open because createDialogArea reads it while the dialog is
        // built; closeable keeps its default, so an OK button appears and open blocks until the
        // dialog closes.
        AboutDialog sd = new AboutDialog(parentShell);
        sd.message = message;
        sd.open();
    }

}

package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.util.FileOpener;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Link;

/**
 * A Link implementation for a source answer sheet file that is optionally
 * activated to open the source file. This class may be used, for example, to
 * keep a hyperlink  in a status line that a user can click-through to open
 * the file where it came from. It also provides consistent logic for opening
 * the source file and locating it (along appropriate user messages) if the
 * source file has moved.
 */
public final class SourceLink
{
    private final Link link;
    private AnswerSheetSource source;
    private final SourceFileLocator resolver;

    // ------------------------------------------------------------------------

    /**
     * Creates a {@code SourceLink} hyperlink.
     * <p>
     * To activate the link after creation, call {@link #openSource()}.
     *
     * @param link an existing Link control; this constructor sets its text to
     *        represent the specified source file
     *
     * @param source the answer sheet source to link to
     *
     * @param resolver a {@link SourceFileLocator} implementation to use if the
     *        source file has moved
     */
    public SourceLink(
        Link link,
        AnswerSheetSource source,
        SourceFileLocator resolver)
    {
        this.link = link;
        this.source = source;
        this.resolver = resolver;

        // Set the link text and configure listener to open the file
        link.setText(buildText());
        // Clicking the link goes through the same locate-and-open path as calling openSource()
        // directly.
        link.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                openSource();
            }
        });

        // Set the tooltip, shortening the path on Windows
        final File file = ExamUtils.getSourceFile(source);
        // When the source has no file, no tooltip is set.
        if (file != null)
        {
            if (AppInfo.isWindows())
            {
                // On Windows, the absolute path is shortened with a limit of 95 before it is shown
                // as the tooltip.
                link.setToolTipText(ExamUtils.wrapLines(file.getAbsolutePath(), 95));
            }
            else
            {
                link.setToolTipText(file.getPath());
            }
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Opens the source file in a background thread (after locating it using the
     * active {@link SourceFileLocator} implementation or the user if the source
     * file has moved).
     * <p>
     * If the source file cannot be opened, it is revealed in its folder instead;
     * if that also fails, an error message is shown. The busy cursor is restored
     * in any case.
     */
    public void openSource()
    {
        /*
         * Locate the source file, letting the user locate it if it moved. If it
         * could not be located, null targetFile is returned.
         */
        File targetFile = locateFile(source);
        // Nothing to open. locateFile has already shown any message the user needs.
        if (targetFile == null)
        {
            return;
        }

        // The busy cursor is created on the calling thread before the task is queued. The finally
        // block always restores it, even if opening throws.
        final BusyCursor cursor = new BusyCursor(link.getShell());
        final Display display = link.getDisplay();
        ScheduledThreadPool.getExecutor().execute(() -> {

            try
            {
                // Fallback order: open the file, then reveal it in its folder, and only show an
                // error if both fail.
                if (!FileOpener.openFile(targetFile))
                {
                    if (!FileOpener.revealInFolder(targetFile))
                    {
                        new MessageDialog2().logError(
                            "Unable to open answer sheet file \""
                            + targetFile + "\".").show();
                    }
                }
                else if (source.isMultiPage())
                {
                    // getPageNo() is 0-based. Page 2 is announced as "page 3".
                    final String status = String.format(
                        " -- Please navigate to page %d.",
                        source.getPageNo() + 1);
                    display.asyncExec(() -> appendStatus(status));
                }
            }
            finally
            {
                cursor.restore();
            }
        });
    }

    // ------------------------------------------------------------------------

    /**
     * Returns the existing source file of the specified source, asking the
     * locator and then the user for its new location if it has moved.
     *
     * @param source the answer sheet source, may be {@code null}
     *
     * @return the existing source file, or {@code null} if it could not be
     *         located
     */
    private File locateFile(AnswerSheetSource source)
    {
        if (source == null)
        {
            return null;
        }

        final File file = source.getFile();
        if (file == null)
        {
            return null;
        }

        // A file that still exists is returned without consulting the resolver or the user.
        if (file.exists())
        {
            return file;
        }

        // The resolver is tried first so the user is only asked when it cannot find the file.
        final File located = resolver.findFileInDirectories(file);
        if (located != null)
        {
            return located;
        }

        // If the user declines to locate the file, no file dialog is shown.
        if (!confirmLocate(file))
        {
            return null;
        }

        final File chosen = chooseFile(file);
        if (chosen == null)
        {
            return null;
        }

        // Only a chosen file that exists is passed to resolver.registerDirectory, so a nonexistent pick is
        // never recorded.
        if (chosen.exists())
        {
            resolver.registerDirectory(file, chosen);
            return chosen;
        }

        final String message = new MessageBuilder("Specified file:\n\n")
            .append(chosen)
            .append((Object) "\n\nis not found.")
            .build();
        new MessageDialog2().setTitle("Unable to Open Specified File").logError(message).show();
        return null;
    }

    // ------------------------------------------------------------------------

    /**
     * Sets the new source to use for this link.
     * <p>
     * This method does <b>not</b> activate the link; use {@link #openSource()}
     * for that.
     *
     * @param source the new source link
     */
    public void setSource(AnswerSheetSource source)
    {
        // Rebuilding the text also drops any status added by appendStatus().
        this.source = source;
        this.link.setText(buildText());
    }

    // ------------------------------------------------------------------------

    /**
     * Displays a question with the option (via button) to allow locating the
     * specified source file.
     *
     * @param systemFile a non-existent file used by the system to project the
     *        source file
     *
     * @return {@code true} if the user opted to locate the file, or {@code false}
     *         if not
     */
    public static boolean confirmLocate(File systemFile)
    {
        String message = new MessageBuilder()
            .append((Object) "Unable to locate the original source file at:\n\n")
            .append(systemFile)
            .append((Object) "\n\nDo you want to specify its location?")
            .build();

        MessageDialog dialog = new MessageDialog(
            MainWindow.getShell(),
            "Unable to Find Source File",
            null,
            message,
            MessageDialog.QUESTION,
            new String[] { "Locate File...", "Close" }, 0);
        // Button 0 is "Locate File...". "Close" or any other way of dismissing the dialog returns
        // false.
        return (dialog.open() == 0);
    }

    // ------------------------------------------------------------------------

    /**
     * Opens a file dialog to choose the source file to associate with this
     * answer sheet.
     *
     * @param systemFile a non-existent file used by the system to project the
     *        source file
     *
     * @return the File that the user chose, or {@code null} if the user
     *         cancelled the dialog
     */
    public static File chooseFile(File systemFile)
    {
        // Choose file
        FileDialog dialog = new FileDialog(
            MainWindow.getShell(),
            SWT.OPEN);
        ExamUtils.setScanFileFilters(dialog);
        // Starts the dialog in the nearest existing ancestor folder. With no such folder the
        // filter path is null.
        dialog.setFilterPath(findExistingParent(systemFile));
        dialog.setFileName(ExamUtils.fileName(systemFile));

        final String filename = dialog.open();
        if (filename == null)
        {
            return null;
        }

        return new File(filename);
    }

    // ------------------------------------------------------------------------

    /**
     * Returns the first existing parent directory of the specified file.
     *
     * @param file any File object
     *
     * @return the first existing parent File, or {@code null} if an existing
     *         parent directory could not be found
     */
    private static String findExistingParent(File file)
    {
        if (file == null)
        {
            return null;
        }

        // Walks up through ancestors only; the file itself is never checked.
        while ((file = file.getParentFile()) != null)
        {
            if (file.exists())
            {
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    // ------------------------------------------------------------------------

    /**
     * Appends the specified status to this link and lays out the parent to
     * update the status text.
     * <p>
     * The caller is responsible for ensuring that the link is shown in the status
     * bar.
     * <p>
     * The new text is not preserved if {@link #setSource(AnswerSheetSource)} is
     * called.
     *
     * @param text summary status text to append
     */
    public void appendStatus(String text)
    {
        // Only lay out the parent if the text actually changed
        final String oldText = link.getText();
        // The text is rebuilt from buildText(), so repeated calls replace the previous status
        // instead of stacking onto it.
        final String newText = buildText() + text;

        link.setText(newText);

        if (!newText.equals(oldText))
        {
            link.getParent().layout();
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Builds the link text from the source's short name.
     *
     * @return the link text to set
     */
    private String buildText()
    {
        // Link renders text inside an <A> tag as the clickable part.
        return TextUtils.wrapTag("A", source.getShortName());
    }
}

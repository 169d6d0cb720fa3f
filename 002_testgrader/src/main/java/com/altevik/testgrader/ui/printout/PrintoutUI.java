/*
 * A "Printout" tab with two actions on graded results: a detailed Excel export and a students'
 * printout PDF. It also holds widgets for page order, name images, the footnote and label editing,
 * each passed to its own controller. Both actions first call confirmGeneration, then ask for a
 * target file. The printout runs on a pool thread, and its progress, final file link and errors
 * reach the UI through asyncExec. The Excel export runs on the calling thread. outputLink is the
 * shared status line: setStatus, the printout progress and the model-loaded listener all write to
 * it, so build must run first.
 */
package com.altevik.testgrader.ui.printout;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.gen.PrintoutRequest;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.gensheet.ModelConsumer;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.FileSaveDialogs;
import com.altevik.testgrader.ui.TabPage;
import com.altevik.testgrader.ui.app.support.ErrorFilter;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.excel.GradeWorkbookExporter;
import com.altevik.testgrader.ui.grading.ComputedModelController;
import com.altevik.testgrader.ui.printout.preview.PrintoutDialogLauncher;
import com.altevik.testgrader.ui.printout.ctrl.FootnoteController;
import com.altevik.testgrader.ui.printout.ctrl.NameImageController;
import com.altevik.testgrader.ui.printout.ctrl.OrderPagesController;
import com.altevik.testgrader.util.FileOpener;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.slf4j.LoggerFactory;

public class PrintoutUI extends TabPage
{

    private Combo nameImageCombo;
    private Text footnoteText;
    /**
     * This is null until build runs. It shows either plain status text or an anchor whose text is
     * the generated file's path.
     */
    private Link outputLink;
    private static org.slf4j.Logger log = LoggerFactory.getLogger("ui.printout.Printout");

    public PrintoutUI(TabFolder tabFolder)
    {
        super(tabFolder, "Printout");
    }

    @Override
    public void build()
    {
        getTabItem().setToolTipText("Generate printout for students");
        Composite parent = new Composite(getTabFolder(), SWT.NONE);
        parent.setLayout(new FormLayoutBuilder().useDefaults().build());

        Button exportExcel = new Button(parent, SWT.PUSH);
        exportExcel.setText("Generate Detailed Results for &Excel...");
        exportExcel.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                exportExcel();
            }
        });
        Group generateGroup = new Group(parent, SWT.NONE);
        generateGroup.setText("Prepare Students' Printout");
        generateGroup.setLayout(new FormLayoutBuilder().setLeft(14).setRight(12).setTop(8).setBottom(16).build());
        // The group sits 12 pixels below the Excel button and spans from the parent's left edge
        // (0) to its right edge (100).
        new FormDataBuilder().setTop(exportExcel,12).setLeft(0).setRight(100).applyTo(generateGroup);

        Label orderPagesLabel = new Label(generateGroup, SWT.NONE);
        orderPagesLabel.setText("&Order Answer Sheets by:");
        Composite orderGroup = new Composite(generateGroup, SWT.NONE);
        Button orderById = new Button(orderGroup, SWT.RADIO);
        Button orderByScore = new Button(orderGroup, SWT.RADIO);
        // As with the name-image and footnote controllers below, only the constructor call
        // matters. The local is not read again.
        OrderPagesController orderPagesController = new OrderPagesController(orderById, orderByScore);

        Label nameImages = new Label(generateGroup, SWT.NONE);
        nameImages.setText("&Show Student Name Images:");
        nameImageCombo = new Combo(generateGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        NameImageController nameImageController = new NameImageController(nameImageCombo);

        Label footnoteLabel = new Label(generateGroup, SWT.NONE);
        footnoteLabel.setText("Foot&note:");
        footnoteText = new Text(generateGroup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        FootnoteController fc = new FootnoteController(footnoteText);

        Button editFormats = new Button(generateGroup, SWT.PUSH);
        editFormats.setText("   Edit &Labels and Formats...   ");
        new PrintoutDialogLauncher(editFormats);

        Button generateButton = new Button(generateGroup, SWT.PUSH);
        generateButton.setText("   Generate Students' &Printout...   ");
        generateButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                generatePrintout();
            }
        });

        outputLink = new Link(generateGroup, SWT.WRAP);
        outputLink.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // The anchor is written without an href, so SWT reports the anchor text in
                // event.text. For a printout link, that text is the file path.
                FileOpener.openFileOrReveal(new File(event.text));
            }
        });

        new FormDataBuilder().applyTo(orderPagesLabel);
        new FormDataBuilder().setLeft(orderPagesLabel,14).applyTo(orderGroup);
        orderGroup.setLayout(RowLayoutFactory.fillDefaults().create());
        new FormDataBuilder().setTop(orderPagesLabel,16).applyTo(nameImages);
        new FormDataBuilder().setLeft(nameImages,14).setTop(nameImages, 0, SWT.CENTER).applyTo(nameImageCombo);
        new FormDataBuilder().setTop(nameImages,16).applyTo(editFormats);

        new FormDataBuilder().setTop(editFormats, 16).setLeft(0).applyTo(footnoteLabel);
        // h is the height ExamUtils.textHeight returns for this control at 3 lines, so the
        // footnote box shows about three lines before scrolling.
        int h = ExamUtils.textHeight(footnoteText, 3);
        new FormDataBuilder().setTop(footnoteLabel, 4).setLeft(0).setRight(100).setHeight(h).applyTo(footnoteText);

        new FormDataBuilder().setTop(footnoteText, 24).applyTo(generateButton);
        // The link sits 15 pixels right of the generate button, stretches to the right edge and
        // lines up with the button's top.
        new FormDataBuilder(-1,30).setLeft(generateButton,15).setRight(100).setTop(generateButton,4,SWT.TOP).applyTo(outputLink);

        getTabItem().setControl(parent);
    }

    /**
     * Returns early, without starting work, if confirmation is refused or no file is chosen.
     * Otherwise the PDF work is handed to the thread pool, and this method returns while
     * generation continues.
     */
    protected void generatePrintout()
    {
        if (!confirmGeneration(" Printout Report ")) {
            return;
        }

        final File file = FileSaveDialogs.choosePdfFile(getShell());
        if (file == null) return;

        setStatus("Generating printout...");
        // Builds a fresh ComputedModel from the current model, while confirmGeneration checked the
        // one held by ComputedModelController. The iterator is obtained here, before the worker
        // starts.
        final ComputedModel grader = new ComputedModel(ModelController.getModel());
        final Iterator<GradedSheet> iterator = grader.getAnswerSheets();
        // consume is called from the worker thread. The text is formatted there, for example
        // "Working on: <id> -- <name>.", and posted with asyncExec because SWT widgets may only be
        // touched on the UI thread.
        final ModelConsumer listener = new ModelConsumer()
        {
            @Override
            public void consume(GradedSheet a)
            {
                final String text = String.format("Working on: %s -- %s.", a.getId(), a.getStudentName());
                getDisplay2().asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        outputLink.setText(text);
                    }
                });
            }
        };

        Runnable glRunner = new Runnable()
        {
            public void run()
            {
                try
                {
                    PDFGenResult result = new PrintoutRequest(file,ModelController.getModel())
                        .setGrader(grader)
                        .setPapers(iterator)
                        .setListener(listener)
                        .generate();

                    // On success the text is an anchor around the file path, which the link
                    // listener opens. On failure the link is blanked.
                    final String text = result.isSuccess() ? "<A>" + file + "</A> has been generated." : "";
                    getDisplay2().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            outputLink.setText(text);
                        }
                    });

                    // The two warnings appear only after a successful run, and both may show, one
                    // after the other.
                    if (result.isSuccess())
                    {
                        if (result.hasMissingChars())
                        {
                            new MessageDialog2()
                            .setTitle("Missing Chars in Specified Document Fonts")
                            .cancelMessage("Warning:  " + result.getMissingChars().buildMissingCharsMessage())
                            .show();
                        }
                        if (result.hasMissingFonts())
                        {
                            new MessageDialog2()
                            .setTitle("Missing Fonts in Specified Document")
                            .cancelMessage("Warning:  " + result.getMissingFonts().buildMessage())
                            .show();
                        }
                    }
                }
                catch (final Exception e)
                {

                    // The exception is kept in a field of the runnable, so the error dialog and
                    // the status reset happen on the UI thread.
                    getDisplay2().asyncExec(new Runnable()
                    {
                        private Exception exception = e;
                        @Override
                        public void run()
                        {
                            new MessageDialog2()
                            .exceptionError(exception)
                            .show();
                            setStatus("");
                        }
                    });
                }
            }
        };

        // Submits the job to the shared executor. Nothing here waits for it to finish.
        ScheduledThreadPool.getExecutor().execute(glRunner);

    }

    /**
     * Uses the same computed model that confirmGeneration checked. It writes the workbook
     * synchronously on the calling thread, then opens or reveals the file. Only an IOException is
     * caught and shown; other exceptions propagate.
     */
    protected void exportExcel()
    {
        if (!confirmGeneration(" Excel Export ")) {
            return;
        }
        final File file = FileSaveDialogs.chooseExcelFile(getShell());
        if (file == null) return;
        try
        {
            final ComputedModel grader = ComputedModelController.getComputedModel();
            new GradeWorkbookExporter(ModelController.getModel(), grader, file).export();
            FileOpener.openFileOrReveal(file);
        }
        catch (IOException e)
        {
            new MessageDialog2()
            .setTitle("Error Generating Deailed Results")
            .exceptionError(e)
            .show();
        }
    }

    /**
     * Returns false after a message when nothing is graded, meaning no computed model or an empty
     * result list. Returns true at once when no sheet has unchecked errors. Otherwise it lists
     * each such sheet as "id" or "id - name" and returns true only if the user answers SWT.YES.
     */
    private boolean confirmGeneration(String title)
    {
        ComputedModel grader = ComputedModelController.getComputedModel();
        if (grader == null || CollectionUtils.isEmpty(grader.getTestResults())) {
            // No graded answer sheets
            new MessageDialog2()
            .setTitle(title)
            .logError("No graded answer sheets are found.")
            .show();
            return false;
        }

        // ErrorFilter checks the computed results against the current model and returns the sheets
        // with unchecked errors. A null or empty list lets generation go ahead without asking.
        List<GradedSheet> withErrors = new ErrorFilter(ModelController.getModel()).filter(grader);
        if (CollectionUtils.isEmpty(withErrors)) {
            return true;
        }

        // Prompt to confirm
        StringBuilder message = new StringBuilder();
        message.append("The following students' answer sheets have unchecked errors:\n\n");
        for (GradedSheet sheet : withErrors) {
            message.append(sheet.getId());
            // A blank student name leaves just the id on that line, with no dangling separator.
            if (StringUtils.isNotBlank(sheet.getStudentName())) {
                message.append(" - ");
                message.append(sheet.getStudentName());
            }
            message.append('\n');
        }
        message.append("\nNO RESULTS will be generated for these students.\n\n");
        message.append("Proceed anyway?");
        if (SWT.YES == new MessageDialog2()
        .setTitle(title)
        .retryMessage(message.toString())
        .show())
        {
            return true;
        }
        return false;
    }

    /**
     * Writes plain text with no anchor, so status messages are not clickable. Callers must be on
     * the UI thread.
     */
    final void setStatus(String message)
    {
        outputLink.setText(message);
    }

    /**
     * Receives ModelPairEvent from the event bus and clears any stale status or file link left by
     * the previous model.
     */
    @Subscribe
    public void listenToModelLoaded(final ModelPairEvent event)
    {
        outputLink.setText("");
    }

}

/*
 * Builds the Prepare Answer Sheet tab and generates the answer sheet PDF from it. build creates
 * the labelled widgets in groups and gives each input a field controller that keeps it in step
 * with the model's answer sheet definition. Layout is left to SheetLayoutBuilder. The generate
 * button validates the formatted content and asks for a destination. It then runs generateSheet on
 * a pool thread, which writes a temporary PDF beside the destination and copies it over only on
 * success. The required-questions row is shown only while the skip count is above zero.
 */
package com.altevik.testgrader.ui.prepsheet;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.gen.AnswerSheetRequest;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.ModifiedModelSaveAgent;
import com.altevik.testgrader.ui.TabPage;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.cursor.BusyCursor;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.InputDefnListChangedEvent;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.format.ContentValidationResult;
import com.altevik.testgrader.ui.menu.MRUFileManager;
import com.altevik.testgrader.ui.prepsheet.preview.FormatButtonHandler;
import com.altevik.testgrader.ui.prepsheet.preview.PrepsheetFormat;
import com.altevik.testgrader.util.FileOpener;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareAnswerSheetUI extends TabPage {
    /**
     * Named by the tab title rather than the class, and assigned in the static block at the end of
     * the class.
     */
    static final Logger logger;
    /**
     * Full path of the last file chosen for saving; null until the first valid choice. It presets
     * the save dialog's folder and file name.
     */
    private String lastPath;

    protected Text titleText;
    protected Combo idTypeCombo;
    protected Spinner idRowsSpinner;
    protected Text idPromptText;
    protected Button useIdBoxes;
    protected Spinner questionCountSpinner;
    protected Spinner choicesSpinner;
    protected Spinner skipSpinner;
    protected Text requiredQuestionsText;
    protected Text multiMarkText;
    protected Text footerText;
    protected Label titleLabel;
    protected Group studentInfoGroup;
    protected Label studentIdRowsLabel;
    protected Label useIdBoxesLabel;
    protected Label idPromptLabel;
    protected Group testInfoGroup;
    protected Label questionCountLabel;
    protected Label choicesLabel;
    protected Label skipLabel;
    protected Label questionsLabel;
    protected Label requiredQuestionsLabel;
    protected Label multiMarkLabel;
    protected Group footerGroup;
    protected Group formatsGroup;
    protected Button editFormattedButton;
    protected Group pageGroup;
    protected Label paperSizeLabel;
    protected Combo paperSizeCombo;
    protected Button generateButton;
    /**
     * Kept so the generate action can open the format dialog when validation fails.
     */
    FormatButtonHandler formatController;

    public PrepareAnswerSheetUI(TabFolder parentTabFolder) {
        super(parentTabFolder, "Prepare Answer Sheet");
        this.lastPath = null;
    }

    @Override
    public final void build() {
        getTabItem().setToolTipText("Prepare/customize answer sheet for your test");
        Composite mainPanel = new Composite(this.getTabFolder(), SWT.NONE);
        mainPanel.setLayout(new FormLayoutBuilder().setWidth(5).setHeight(8).setTop(10).setBottom(9).build());

        this.titleLabel = new Label(mainPanel, SWT.NONE);
        this.titleLabel.setText("Answer Sheet Title:");
        this.titleText = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
        // Field controllers are not stored: each is held by its widget's listeners and by the
        // event bus it registers on.
        new TitleField(this.titleText);

        (this.studentInfoGroup = new Group(mainPanel, SWT.NONE)).setText("Student Info");
        this.studentIdRowsLabel = new Label(this.studentInfoGroup, SWT.NONE);
        this.studentIdRowsLabel.setText("For Student Id Allow up to:");
        this.idRowsSpinner = new Spinner(this.studentInfoGroup, SWT.READ_ONLY | SWT.BORDER);
        new NumberOfIdRowsField(this.idRowsSpinner);
        this.idTypeCombo = new Combo(this.studentInfoGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        new IdTypeField(this.idTypeCombo);
        this.useIdBoxesLabel = new Label(this.studentInfoGroup, SWT.NONE);
        this.useIdBoxesLabel.setText("Use Id Boxes:");
        this.useIdBoxes = new Button(this.studentInfoGroup, SWT.CHECK);
        new UseIdBoxesField(this.useIdBoxes);
        this.idPromptLabel = new Label(this.studentInfoGroup, SWT.NONE);
        this.idPromptLabel.setText("Student Id Prompt:");
        this.idPromptText = new Text(this.studentInfoGroup,
                SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        new StudentIdPromptController(this.idPromptText);

        (this.testInfoGroup = new Group(mainPanel, SWT.NONE)).setText("Test Info");
        this.questionCountLabel = new Label(this.testInfoGroup, SWT.NONE);
        this.questionCountLabel.setText("Number of Test Questions:");
        this.questionCountSpinner = new Spinner(this.testInfoGroup, SWT.BORDER);
        new NumberOfQuestionsField(this.questionCountSpinner);
        this.choicesLabel = new Label(this.testInfoGroup, SWT.NONE);
        this.choicesLabel.setText("Number of Choices Per Question:");
        this.choicesSpinner = new Spinner(this.testInfoGroup, SWT.READ_ONLY | SWT.BORDER);
        new NumberOfChoicesField(this.choicesSpinner);
        this.skipLabel = new Label(this.testInfoGroup, SWT.NONE);
        this.skipLabel.setText("Allow to Skip up to:");
        this.skipSpinner = new Spinner(this.testInfoGroup, SWT.READ_ONLY | SWT.BORDER);
        new NumberOfSkipsField(this.skipSpinner);
        // Only user changes to the skip spinner reach this listener; model loads are covered by
        // listenToModelLoadedEvent.
        this.skipSpinner.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(final SelectionEvent selectionEvent) {
                PrepareAnswerSheetUI.this.updateSkipVisibility();
            }
        });
        this.questionsLabel = new Label(this.testInfoGroup, SWT.NONE);
        this.questionsLabel.setText("Questions.");
        this.requiredQuestionsLabel = new Label(this.testInfoGroup, SWT.NONE);
        this.requiredQuestionsLabel.setText("Required Questions:");
        // Hidden at first; updateSkipVisibility shows it together with its text field once skips
        // are allowed.
        this.requiredQuestionsLabel.setVisible(false);
        this.requiredQuestionsText = new Text(this.testInfoGroup, SWT.SINGLE | SWT.BORDER);
        new RequiredQuestionsField(this.requiredQuestionsText);
        this.requiredQuestionsText.setVisible(false);
        this.multiMarkLabel = new Label(this.testInfoGroup, SWT.NONE);
        this.multiMarkLabel.setText("List of all Questions, for which Two or More Filled Circles per Answer are Allowed:");
        this.multiMarkText = new Text(this.testInfoGroup, SWT.SINGLE | SWT.BORDER);
        new MultiCircleQuestionsField(this.multiMarkText);

        (this.footerGroup = new Group(mainPanel, SWT.NONE)).setText("Footer");
        this.footerText = new Text(this.footerGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        new FooterTextController(this.footerText);

        (this.formatsGroup = new Group(mainPanel, SWT.NONE)).setText("Formats  &&  Labels");
        this.editFormattedButton = new Button(this.formatsGroup, SWT.PUSH);
        this.editFormattedButton.setText("   Edit Formatted Content...   ");
        this.formatController = new FormatButtonHandler(this.editFormattedButton);

        (this.pageGroup = new Group(mainPanel, SWT.NONE)).setText("Page");
        this.paperSizeLabel = new Label(this.pageGroup, SWT.NONE);
        this.paperSizeLabel.setText("Paper Size:");
        this.paperSizeCombo = new Combo(this.pageGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        new PaperSizeField(this.paperSizeCombo);

        (this.generateButton = new Button(mainPanel, SWT.PUSH)).setText("    Generate Answer Sheet...    ");
        this.generateButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(final SelectionEvent selectionEvent) {
                // run after the selection event has been handled
                PrepareAnswerSheetUI.this.getDisplay2().asyncExec(new Runnable() {
                    @Override
                    public final void run() {
                        // On Mac, a false result from postModifiedCheck abandons generation before
                        // any validation or dialog.
                        if (AppInfo.isMac() && !ModifiedModelSaveAgent.postModifiedCheck()) {
                            return;
                        }
                        // The worker later uses this model instance even if another model is
                        // loaded while it runs.
                        final TestModel model = ModelController.getModel();
                        ContentValidationResult error;
                        // Validation comes before the file dialog: a content error opens the
                        // format dialog on that result and nothing is generated.
                        if ((error = new PrepsheetFormat(model.getAnswerSheetDefinition()).getError()).getError() != null) {
                            PrepareAnswerSheetUI.this.formatController.openDialog(error);
                            return;
                        }
                        FileDialog fileDialog;
                        (fileDialog = new FileDialog(PrepareAnswerSheetUI.this.getShell(), SWT.SAVE)).setFilterNames(new String[] { "PDF Files" });
                        fileDialog.setFilterExtensions(new String[] { "*.pdf" });
                        String filterPath;
                        // With no valid lastPath, the dialog opens with an empty folder and name.
                        // Otherwise it starts in lastPath's folder with its name prefilled:
                        // /tmp/a/sheet.pdf gives folder /tmp/a and name sheet.pdf.
                        if (!FileHelper.isValidPath(PrepareAnswerSheetUI.this.lastPath)) {
                            filterPath = "";
                        } else {
                            filterPath = new File(PrepareAnswerSheetUI.this.lastPath).getParent();
                            logger.debug("Path returned = {}.", filterPath);
                        }
                        fileDialog.setFilterPath(filterPath);
                        fileDialog.setFileName(FileHelper.isValidPath(PrepareAnswerSheetUI.this.lastPath)
                              ? FilenameUtils.getName(PrepareAnswerSheetUI.this.lastPath)
                              : "");
                        String open = fileDialog.open();
                        logger.debug("Save to file: {}.", (Object) open);
                        // A cancelled dialog (null) or an invalid path ends the action and leaves
                        // lastPath unchanged.
                        if (open == null) {
                            return;
                        }
                        if (!FileHelper.isValidPath(open)) {
                            return;
                        }
                        // Stored before the overwrite prompt, so declining the overwrite still
                        // presets the next dialog to this file.
                        PrepareAnswerSheetUI.this.lastPath = open;
                        final File file = new File(open);
                        if (file.exists()) {
                            final int show = new MessageDialog2().setTitle("Confirm Overwrite")
                                    .retryMessage("File " + file.getAbsolutePath() + " already exists.\n\nOverwrite?").show();
                            // An existing file is replaced only on the dialog result 64; any other
                            // answer returns without generating.
                            if (show != 64) {
                                return;
                            }
                        }
                        // Disabling and relabelling the button and setting a busy cursor before
                        // the worker starts blocks a second run; the finally block below undoes
                        // all three.
                        PrepareAnswerSheetUI.this.generateButton.setEnabled(false);
                        PrepareAnswerSheetUI.this.generateButton.setText("   Generating Answer Sheet...   ");
                        final BusyCursor busyCursor = new BusyCursor(PrepareAnswerSheetUI.this.getShell());
                        // Generation runs on the shared pool, so the UI thread is not blocked
                        // while the PDF is written.
                        ScheduledThreadPool.getExecutor().execute(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    // The file is opened or revealed only when generateSheet
                                    // reports success; a false result does nothing more here.
                                    if (generateSheet(file, model)) {
                                        FileOpener.openFileOrReveal(file);
                                    }
                                } catch (Exception ex2) {
                                    // Failures are reported with the root cause message of the
                                    // exception rather than the outer one.
                                    new MessageDialog2().setTitle("Failed to Generate Answer Sheet.")
                                            .logError(ExceptionUtils.getRootCauseMessage(ex2)).show();
                                } finally {
                                    // SWT widgets may only be touched on the display thread, so
                                    // the restore is queued there. Being in finally, it runs after
                                    // success, failure or an exception alike.
                                    PrepareAnswerSheetUI.this.getDisplay2().asyncExec(new Runnable() {
                                        @Override
                                        public final void run() {
                                            busyCursor.restore();
                                            PrepareAnswerSheetUI.this.generateButton.setText("    Generate Answer Sheet...    ");
                                            PrepareAnswerSheetUI.this.generateButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        // Runs once every widget field above is assigned, since it is given this whole tab.
        new SheetLayoutBuilder(this).buildLayout();
        this.getTabItem().setControl(mainPanel);
    }

    /**
     * Writes the PDF to a temporary file in the destination's folder and copies it onto destFile
     * only if generation succeeds, so a failed run leaves an existing destination untouched. After
     * the copy it warns about missing characters or fonts. It also posts the new input definitions
     * if the model was updated, and records the file as a recent generated sheet. Returns false
     * when generation reports failure; exceptions go to the caller.
     */
    static boolean generateSheet(final File destFile, final TestModel model) throws Exception {
        File tmpFile = null;
        try {
            // Creating the temporary file in the destination folder makes an unwritable folder
            // fail here, before any generation work.
            tmpFile = File.createTempFile("tst", "gn", destFile.getParentFile());
            final AnswerSheetRequest generator = new AnswerSheetRequest(tmpFile, model);
            final PDFGenResult contentDimensions = generator.generate();
            if (contentDimensions.isSuccess()) {
                FileUtils.copyFile(tmpFile, destFile);

                // These warnings come after the file is written and don't undo the generation.
                if (contentDimensions.hasMissingChars()) {
                    new MessageDialog2().setTitle("Missing Chars in Specified Document Fonts").cancelMessage(contentDimensions.getMissingChars().buildMissingCharsMessage())
                            .show();
                }
                if (contentDimensions.hasMissingFonts()) {
                    new MessageDialog2().setTitle("Missing Fonts in Specified Document").cancelMessage(contentDimensions.getMissingFonts().buildMessage()).show();
                }
                if (contentDimensions.isModelUpdated()) {
                    EventBusProvider.getEventBus().post(new InputDefnListChangedEvent(contentDimensions.getInputDefns()));
                }
                MRUFileManager.getInstance().addRecentFile(destFile, MRUFileManager.FileType.GeneratedAnswerSheet);

                return true;
            }
        } finally {
            if (tmpFile != null) {
                // Deletion is attempted on success, failure or exception alike; on success the
                // content has already been copied.
                tmpFile.delete();
            }
        }
        return false;
    }

    private void updateSkipVisibility() {
        // Any positive skip count shows the required-questions row: a selection of 2 shows it, 0
        // hides it.
        boolean needsPattern = this.skipSpinner.getSelection() > 0;
        this.requiredQuestionsLabel.setVisible(needsPattern);
        this.requiredQuestionsText.setVisible(needsPattern);
    }

    @Subscribe
    public void listenToModelLoadedEvent(final ModelPairEvent modelLoadedEvent) {
        this.updateSkipVisibility();
    }

    static {
        logger = LoggerFactory.getLogger("ui.prepsheet.Prepare Answer Sheet");
    }
}

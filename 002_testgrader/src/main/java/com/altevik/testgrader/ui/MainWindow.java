/*
 * Runs the application's single main window. start builds the display, shell, tab pages and menu,
 * checks the license and the clock, then runs the event loop until the shell is disposed and ends
 * the process. Opening, creating and saving tests go through ModelController, which holds the
 * current model and its file. Each path that could discard unsaved edits asks the save agent
 * first. Successful opens and saves add the file to the recent-files list and refresh the window
 * title. getShell and getDisplay read mainShell, so they need start to have run.
 */
package com.altevik.testgrader.ui;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.persist.ModelFiles;
import com.altevik.testgrader.ui.analysis.AnalyzeResultsUI;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.License;
import com.altevik.testgrader.ui.app.time.ClockValidityMonitor;
import com.altevik.testgrader.ui.app.upgrade.UpgradeChecker;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.DisplayHolder;
import com.altevik.testgrader.ui.events.EmptyEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.grading.GradeUI;
import com.altevik.testgrader.ui.loadsheets.LoadCompletedAnswerSheetsUI;
import com.altevik.testgrader.ui.menu.MRUFileManager;
import com.altevik.testgrader.ui.menu.MenuBuilder;
import com.altevik.testgrader.ui.notestab.NotesTab;
import com.altevik.testgrader.ui.prepsheet.PrepareAnswerSheetUI;
import com.altevik.testgrader.ui.printout.PrintoutUI;
import com.altevik.testgrader.ui.register.ActivationMode;
import com.altevik.testgrader.ui.register.LicenseMessageBuilder;
import com.altevik.testgrader.ui.register.RegisterDialog;
import com.altevik.testgrader.ui.register.SubscriptionRefresher;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.swt.mac.stdmenu.CocoaUIEnhancer;

/**
 * The main application window with its tabs.
 *
 * This class is a singleton.
 */
public class MainWindow {

    private static final Logger logger = LoggerFactory.getLogger(MainWindow.class);
    /**
     * This is an eager singleton whose constructor does nothing, so the window has no shell until
     * start is called.
     */
    private static final MainWindow instance = new MainWindow();

    private Shell mainShell;
    private final List<TabPage> tabs = new ArrayList<>();
    /**
     * Tracks unsaved changes to the current model. Opening, creating a new test and closing the
     * window all ask it before the model is replaced or dropped.
     */
    private final ModifiedModelSaveAgent saveAgent = new ModifiedModelSaveAgent(this);

    public static MainWindow getInstance() {
        return instance;
    }

    public static Shell getShell() {
        return instance.mainShell;
    }

    public static Display getDisplay() {
        // Throws NullPointerException if called before start, because mainShell is still null.
        return instance.mainShell.getDisplay();
    }

    private MainWindow() {
    }

    /**
     * Open a file chosen in a file dialog.
     */
    public final void showOpenDialog() {
        // The prompt comes before the dialog, so declining cancels without showing it. openFile is
        // then called with confirm false so the user is not asked twice.
        if (!saveAgent.confirmSaveChanges()) {
            return;
        }
        FileDialog dialog = new FileDialog(mainShell, SWT.OPEN);
        ExamUtils.setExamFileFilters(dialog);
        // The dialog starts in the directory of the current file, as reported by ModelController.
        dialog.setFilterPath(ModelController.getFileDirectory());

        String selected = dialog.open();
        if (selected == null) {
            return;
        }

        logger.debug("Opening file: {}", selected);
        openFile(selected, false);
    }

    public final void openFile(String filePath) {
        openFile(filePath, true);
    }

    /**
     * Reads the model from disk, installs it and records it as recent. An IOException from any
     * step is shown in an error dialog. When the read itself fails, the current model stays
     * loaded.
     */
    private void openFile(String filePath, boolean confirm) {
        try {
            if (confirm && !saveAgent.confirmSaveChanges()) {
                return;
            }
            File source;
            TestModel data = ModelFiles.open(source = new File(filePath));
            loadModel(data, source);
            // The file is added only after loadModel, so a failed read never enters the
            // recent-files list.
            MRUFileManager.getInstance().addRecentFile(ModelController.getFile(), MRUFileManager.FileType.TestGrader);

        } catch (IOException ex) {
            new MessageDialog2()
                    .fileError("Unable to open file", new File(filePath), ex)
                    .setTitle("Unable to Open File")
                    .show();
        }
    }

    private void loadModel(TestModel model, File file) {
        // The file is handed over with the model, so getFile returns it afterwards (null for a new
        // test) and the title follows.
        ModelController.replaceModel(model, file);
        updateTitle();
    }

    public static String getDocumentName() {
        // The default covers both an unsaved new test (null file) and a path that is not an
        // existing regular file.
        String documentName = "New Test";
        File file;
        if ((file = ModelController.getFile()) != null && file.isFile()) {
            documentName = ExamUtils.fileName(file);
        }
        return documentName;
    }

    public final void updateTitle() {
        mainShell.setText(getDocumentName() + " - "
            + AppInfo.getInstance().getAppName());
    }

    public final void newModel() {
        if (!saveAgent.confirmSaveChanges()) {
            return;
        }
        // A null file marks the model as never saved, so the next save goes through saveAs.
        loadModel(new TestModel(), null);
    }

    public final void save() {
        // With no file set, saveAs asks for one. Its result is dropped here, whereas saveDocument
        // returns it.
        if (ModelController.getFile() == null) {
            saveAs();
        } else {
            // postModifiedCheck can veto the save. saveAs makes the same check before it opens its
            // dialog.
            if (!ModifiedModelSaveAgent.postModifiedCheck()) {
                return;
            }
            saveToFile(ModelController.getFile());
        }
    }

    public final boolean saveAs() {
        if (!ModifiedModelSaveAgent.postModifiedCheck()) {
            return false;
        }
        FileDialog dialog = new FileDialog(mainShell, SWT.SAVE);
        ExamUtils.setExamFileFilters(dialog);
        dialog.setFileName(ModelController.getFileName());
        String selected = dialog.open();
        if (selected == null) {
            return false;
        }
        logger.debug("Saving to file: {}.", selected);
        File destinationFile = new File(selected);
        // An existing file is written only if the user answers Yes. Any other answer returns false
        // and writes nothing.
        if (destinationFile.exists()) {
            String message = new MessageBuilder("File ")
                    .appendPath(destinationFile)
                    .append(" already exists.\n\nOverwrite?").build();
            int answer = new MessageDialog2()
                    .setTitle("Confirm Save As")
                    .yesNoMessage(message)
                    .show();
            if (answer != SWT.YES) {
                return false;
            }
        }

        return saveToFile(destinationFile);
    }

    /**
     * Writes the model first, then makes the file current, records it as recent, refreshes the
     * title and clears the modified state. Because of this order, the file and the saved mark
     * change only after a successful write. On IOException it shows an error and returns false.
     */
    private boolean saveToFile(File file) {
        try {
            ModelFiles.save(file, ModelController.getModel());
            ModelController.setFile(file);
            MRUFileManager.getInstance().addRecentFile(file, MRUFileManager.FileType.TestGrader);
            updateTitle();
            saveAgent.markModelSaved();
            return true;
        } catch (IOException ex) {
            new MessageDialog2()
                    .setTitle("Unable to Save to File")
                    .fileError("Unable to save to file.", file, ex)
                    .show();
            return false;
        }
    }

    /**
     * Closes the shell, disposes the display and ends the JVM with the given status. The license
     * and clock failures below pass -1.
     */
    private static void exit(int status) {
        Display display = instance.mainShell.getDisplay();
        instance.mainShell.close();
        display.dispose();
        System.exit(status);
    }

    private static void openArgumentFiles(String[] args, MainWindow mainWindow) {
        for (String arg : args) {
            mainWindow.openDroppedFile(arg);
        }
    }

    private void openDroppedFile(String filePath) {
        File file = new File(filePath);
        // Anything that is not an existing regular file accepted by FileHelper.isGytFile is
        // ignored, so other arguments or dropped folders do nothing.
        if (!file.isFile() || !file.exists() || !FileHelper.isGytFile(file)) {
            return;
        }
        try {
            // The canonical path goes to openFile with confirm true, which asks the save agent
            // before the model is replaced.
            openFile(file.getCanonicalPath());
        } catch (IOException ex) {
            logger.error("Failed to open input file.", ex);
        }
    }

    public final void start(String[] args) {
        // start may run only once, since a second call would create another Display and shell.
        if (mainShell != null) {
            throw new IllegalStateException("Main window already started.");
        }
        Display display = new Display();
        mainShell = new Shell(display);
        mainShell.setText(AppInfo.getInstance().getAppName());

        // Prepare shell layout.
        GridLayout mainLayout = new GridLayout(1, true);
        // The extra margins apply on Mac only; other platforms keep the GridLayout defaults.
        if (AppInfo.isMac()) {
            mainLayout.marginTop = 19;
            mainLayout.marginBottom = 8;
            mainLayout.marginWidth = 12;
        }
        mainShell.setLayout(mainLayout);

        // Create tabs.
        TabFolder tabFolder = new TabFolder(mainShell, SWT.FILL);
        // Tabs appear in the order they are created. Each TabPage constructor adds its TabItem to
        // tabFolder and registers itself on the event bus.
        tabs.add(new PrepareAnswerSheetUI(tabFolder));
        tabs.add(new LoadCompletedAnswerSheetsUI(tabFolder));
        tabs.add(new GradeUI(tabFolder));
        tabs.add(new AnalyzeResultsUI(tabFolder));
        tabs.add(new PrintoutUI(tabFolder));
        tabs.add(new NotesTab(tabFolder));

        // Prepare the grid layout for the TabFolder control.
        tabFolder.pack();
        GridData tabFolderLayoutData = new GridData(
            SWT.FILL, SWT.FILL, true, true, 1, 1);
        tabFolder.setLayoutData(tabFolderLayoutData);

        // Let the user save files (if prompted).
        mainShell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent event) {
                // If the user cancels the save prompt, doit is set to false, which keeps the
                // window open and the event loop running.
                if (!saveAgent.confirmSaveChanges()) {
                    event.doit = false;
                    return;
                }
                // Bus subscribers receive an EmptyEvent before the display is disposed.
                EventBusProvider.getEventBus().post(new EmptyEvent());
                mainShell.getDisplay().dispose();
                event.doit = true;
            }
        });

        // Create the menubar.
        MenuBuilder.createMenuBar();

        // pack sizes the shell to the tabs' preferred size before the shell is opened.
        mainShell.pack();
        mainShell.open();
        updateTitle();

        // Set the window icon.
        String iconFileName = AppInfo.isMac()
            ? "/img/TestIcon00-256.png"
            : "/img/TestIcon00-16.png";
        // Uses a 256-pixel icon on Mac and a 16-pixel one elsewhere.
        Image icon = ImageUtils.loadImage(iconFileName);
        mainShell.setImage(icon);

        // The handler needs no reference; creating it is enough.
        new FileDropHandler();

        // Enable the Cocoa About menu.
        if (SWT.getPlatform().equals("cocoa")) {
            // On SWT's cocoa platform, the enhancer connects the application's About menu to
            // MacAboutMenuAdapter.
            CocoaUIEnhancer enhancer = new CocoaUIEnhancer(
                new MacAboutMenuAdapter(mainShell));
            enhancer.earlyStartup();
        }

        // Check the license.
        Shell shell = mainShell;
        int registerMode;
        // A subscription skips the register dialog; every other mode opens it first.
        if ((registerMode = ExamUtils.getRegisterMode()) == ActivationMode.SUBSCRIPTION) {
            SubscriptionRefresher.refreshSubscription();
            UpgradeChecker.scheduleCheck();
        } else {
            // The register dialog runs before validity is checked, so an activation entered there
            // counts for the checks below.
            new RegisterDialog(shell, registerMode).open();

            // Exit the application if the license is not valid.
            if (!ExamUtils.isLicenseValid()) {
                AppInfo appInfo = AppInfo.getInstance();
                License license = appInfo.getLicense();
                String message;
                // Takes the first reason that matches. An invalid license asks for activation, and
                // a key for another computer gets its own text. An expired license names its type
                // and expiry date, and otherwise the message is empty.
                if (ExamUtils.isInvalidLicense(license)) {
                    message = "This evaluation copy requires activation.";
                } else if (!ExamUtils.matchesThisComputer(license)) {
                    message = "Invalid license key: the key does not match this computer id.";
                } else {
                    message = (license.isExpired())
                            ? new LicenseMessageBuilder()
                                .append(StringUtils.capitalize(license.getType().getLabel()))
                                .append(" license has expired on ")
                                .appendExpiryDate(license)
                                .append(".").build()
                            : "";
                }
                AboutDialog.openWithMessage(getShell(), message);
                // exit ends the JVM, so nothing below this runs when the license is invalid.
                exit(-1);
            }

            // Exit the application if the license date is invalid.
            if (ClockValidityMonitor.getValidity() == ClockValidityMonitor.Validity.INVALID) {
                // At startup the clock is checked only on the non-subscription path. The listener
                // below reacts to every later change on both paths.
                AboutDialog.openWithMessage(getShell(), "License date is invalid.");
                exit(-1);
            }
        }
        // Registered for both license paths, so a later change to INVALID closes the application.
        ClockValidityMonitor.addListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (ClockValidityMonitor.getValidity() == ClockValidityMonitor.Validity.INVALID) {
                    // asyncExec runs the dialog and exit on the UI thread, whichever thread
                    // reports the change.
                    getShell().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            AboutDialog.openWithMessage(getShell(), "License date is invalid.");
                            exit(-1);
                        }
                    });
                }
            }
        });

        // Handle opening files by dropping on the application.
        instance.mainShell.getDisplay().addListener(SWT.OpenDocument, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // SWT.OpenDocument delivers the path in event.text, which goes through the same
                // checks as command-line arguments.
                openDroppedFile(event.text);
            }
        });


        // Everything up to the end of the event loop is inside this try, so the finally block ends
        // the process even if startup throws.
        try {
            AboutDialog.openAboutDialog(shell, true);

            // Bare minimum, crude check of the Java version.
            if (AppInfo.isMac()) {
                String javaVersion = System.getProperty("java.specification.version");
                double version = NumberUtils.toDouble(javaVersion);
                if (version < 1.8) {
                    String message = new MessageBuilder()
                            .append("Java 1.8 or higher is required.\n\nYour current version is: ")
                            .append(javaVersion)
                            .append(".\n\nPlease update Java on your computer.").build();
                    new MessageDialog2().logError(message).setTitle("Java 1.8 or Later is Required").show();
                }
            }

            // Open any files passed as arguments.
            openArgumentFiles(args, this);

            // The loop ends once the shell is disposed, for example after shellClosed disposes the
            // display. A Throwable thrown while handling one event is logged, and the loop keeps
            // going.
            while (!shell.isDisposed()) {
                try {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                } catch (Throwable ex) {
                    logger.error("UI Exception.", ex);
                }
            }

            // Send a termination event.
            EventBusProvider.getEventBus().post(new DisplayHolder(display));
            // Subscribers receive the display in a DisplayHolder before it is disposed here.
            display.dispose();
        } finally {
            // Ends the process with status 0 on every path that reaches here, including when an
            // exception escapes. Earlier exit(-1) calls end it first.
            System.exit(0);
        }
    }

    public static String getAppTitle() {
        return AppInfo.getInstance().getAppName();
    }

    public final boolean saveDocument() {
        // Works like save but returns the result, and it skips postModifiedCheck when a file is
        // already set.
        return (ModelController.getFile() == null) ? saveAs() : saveToFile(ModelController.getFile());
    }

    public final ModifiedModelSaveAgent getSaveAgent() {
        return saveAgent;
    }
}

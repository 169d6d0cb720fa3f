package com.altevik.testgrader.ui.grading;

import com.google.common.collect.Range;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.persist.ModelFiles;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.menu.MRUFileInfo;
import com.altevik.testgrader.ui.menu.MRUFileManager;
import com.altevik.testgrader.ui.menu.MRUFileManager.FileType;
import com.altevik.testgrader.ui.menu.MenuBuilder;
import com.altevik.testgrader.ui.table.TableHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the framework for viewing a collection of CSV data in a table.
 *
 */
public abstract class CsvTableDialog extends TrayDialog {

	private static final Logger logger = LoggerFactory.getLogger(CsvTableDialog.class);

	/**
	 * The TableViewer for the dialog.
	 */
	protected TableViewer tableViewer;

	/**
	 * The most recently shown load menu.
	 */
	private Menu lastLoadMenu;

	/**
	 * @return The contents of the table.
	 */
	abstract protected Object getTableInput();

	/**
	 * @return The title for the dialog.
	 */
	abstract protected String getTitle();

	/**
	 * Each subclass defines the columns of the table.
	 */
	abstract protected void createColumns();

	/**
	 * @return the range of integers supporting the cycle mode logic.
	 */
	abstract protected Range<Integer> getValidRange();

	/**
	 * @return the name of the data type managed in the CSV file as a human condumable singular form string.
	 */
	abstract protected String getDataName();

	/**
	 * @return the FileType suitable for logging.
	 */
	abstract protected FileType getFileType();

	/**
	 * This builds the collection of data of interest in a form that can be written as a CSV file;
	 * @param filePath the file to which we are writing.
	 */
	abstract protected boolean writeCsvFile(String filePath) throws IOException;

	/**
	 * @param model loads the data of interest from a given model.
	 * @throws IOException in response to a file system error.
	 */
	abstract protected boolean loadFromModel(TestModel model) throws FileNotFoundException, IOException;

	/**
	 * Opens a CSV file in the format defined in the subclass.
	 * @param path the absolute path to the file.
	 * @return true if the file was processed sucessfully.
	 */
	abstract protected boolean loadFile(String path) throws IOException, CsvValidationException;

	/**
	 * Add the menu items to the bottom of the load menu.
	 * @param loadMenu the menu being populated.
	 */
	abstract protected void addBottomMenuItems(Menu loadMenu);

	/**
	 * Add the menu items to the top of the load menu.
	 * @param loadMenu the menu being populated.
	 */
	abstract protected void addTopMenuItems(Menu loadMenu);

	/**
	 * This class's constructor.
	 * @param parentShell The parent's shell.
	 */
	public CsvTableDialog(Shell parentShell) {
		super(parentShell);

		// open() blocks until the dialog closes, so callers can read results right after it
		// returns.
		setBlockOnOpen(true);
	}

	/**
	 * Configure the shell.
	 * @param shell The shell.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(getTitle());
	}

	/**
	 * Adds resize and maximize to the shell style.
	 * @return The shell style.
	 */
	@Override
	protected int getShellStyle() {
		// Keeps the default dialog style bits and adds resizing and maximizing.
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}

	/**
	 * This dialog is resizable.
	 * @return Yes, it's resizable.
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Creates the dialog area.
	 * @param parent The parent's composite object.
	 * @return The total composite containing the dialog area.
	 */
	@Override
	public Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		Button loadButton = new Button(container, SWT.PUSH);
		loadButton.setText("&Load...");
		loadButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				showLoadMenu(event);
			}
		});

		Button buttonExport = new Button(container, SWT.PUSH);
		buttonExport.setText("Export to Excel...");
		buttonExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				exportCsv();
			}
		});

		Button buttonHelp = new Button(container, SWT.PUSH);
		buttonHelp.setText("Help...");
		buttonHelp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				showHelp();
			}
		});

		createTableViewer(container);

		// Three columns hold the Load, Export and Help buttons in one row, and the table below
		// spans all three.
		GridLayout containerGridLayout = new GridLayout(3, false);
		containerGridLayout.marginTop = 6;
		container.setLayout(containerGridLayout);

		// Pushes Help to the right edge of its column.
		buttonHelp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		// The height hint needs the table built by createTableViewer() above, so this must stay
		// after that call.
		final GridData tableViewerGridLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tableViewerGridLayoutData.verticalIndent = 4;
		// Provide a hint once calculated.
		tableViewerGridLayoutData.heightHint = TableHelper.computeHeight(
				tableViewer.getTable(), getValidRange());
		tableViewer.getTable().setLayoutData(tableViewerGridLayoutData);

		return container;
	}

	/**
	 * Creates the table viewer with its columns and initial contents.
	 * @param parent The composite holding the table.
	 */
	private void createTableViewer(Composite parent) {
		tableViewer = new TableViewer(parent, 100884);
		tableViewer.setContentProvider(new ArrayContentProvider());
		// Columns must exist before setInput() fills the rows, and packColumns() runs last so
		// widths fit the loaded content.
		createColumns();
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		tableViewer.setInput(getTableInput());
		TableHelper.packColumns(table);
	}

	/**
	 * Exports the table to a CSV file.
	 */
	protected final void exportCsv() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(String.format("Export %s to CSV File", getDataName()));
		String[] filterNames = new String[] {"CSV Files", "All Files"};
		String[] filterExtensions = new String[] {"*.csv", "*.*"};
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);

		String path;
		// A null path means the user cancelled, so nothing is written.
		if ((path = dialog.open()) != null) {
			logger.debug("Exporting to file \"{}\".", path);

			// The recent-files entry is added whenever writeCsvFile() returns without throwing,
			// whatever boolean it returns. On IOException only the error is shown.
			try {
				// Generate the CSV file.
				writeCsvFile(path);

				// Update the MRU list.
				MRUFileManager.getInstance().addRecentFile(new File(path), getFileType());
			} catch (IOException e) {
				new MessageDialog2().exceptionError(e).show();
			}
		}
	}

	/**
	 * Shows help; currently does nothing.
	 */
	protected static void showHelp() {
	}

	/**
	 * Prompts the user for a GYT file and loads it.
	 */
	protected final void loadFromGradeYourTest() {
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		ExamUtils.setExamFileFilters(dlg);
		String path;
		if ((path = dlg.open()) == null) {
			return;
		}

		logger.debug("Opening file: {}.", path);

		// Any exception from reading or loading the model is shown to the user rather than
		// propagated.
		try {
			loadFromPath(path);
		} catch (Exception e) {
			new MessageDialog2().exceptionError(e).show();
		}
	}

	/**
	 * Load from a GYT File given the path as a string.
	 * @param path The path to the file
	 */
	protected final void loadFromPath(final String path) throws IOException {
		File file = new File(path);
		TestModel testModel = ModelFiles.openFile(file, false);
		// The table is refreshed and the file added to the recent list regardless of the boolean
		// loadFromModel() returns.
		loadFromModel(testModel);

		tableViewer.setInput(getTableInput());
		TableHelper.packColumns(tableViewer.getTable());

		// Update the MRU list.
		MRUFileManager.getInstance().addRecentFile(file, FileType.TestGrader);
	}

	/**
	 * Opens a CSV file and loads it into memory defaulting to data file types.
	 */
	protected final void openCsvFile() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);

		String[] filterNames = new String[] {getDataName() + " CSV Files (*.csv)", "All Files (*.*)"};
		String[] filterExtensions = new String[] {"*.csv", "*.*"};
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);

		String path;
		if ((path = dialog.open()) == null) {
			return;
		}

		logger.debug("Opening file: {}.", path);

		try {
			// Only a true result refreshes the table and records the file; false leaves both
			// untouched.
			if (loadFile(path)) {
				tableViewer.setInput(getTableInput());
				TableHelper.packColumns(tableViewer.getTable());

				// Update the MRU list.
				MRUFileManager.getInstance().addRecentFile(new File(path), getFileType());
			}
		} catch (IOException e) {
			new MessageDialog2().exceptionError(e).show();
		} catch (CsvValidationException e) {
			// Validation failures get their own title and the exception's built message instead of
			// the generic error dialog.
			new MessageDialog2().setTitle("Validation Error Occured")
			.logError(e.buildMessage())
			.show();
		}
	}

	/**
	 * Displays the load menu based on the given click event.
	 * @param event The selection event
	 */
	protected final void showLoadMenu(SelectionEvent event) {
		if (lastLoadMenu != null && !lastLoadMenu.isDisposed()) {
			lastLoadMenu.dispose();
		}
		Menu loadMenu = new Menu(getShell(), SWT.POP_UP);
		lastLoadMenu = loadMenu;

		// Open CSV file menu item.
		MenuItem csvOpen = new MenuItem(loadMenu, SWT.NONE);
		csvOpen.setText("&Open CSV File...");
		csvOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				openCsvFile();
			}
		});

		MenuItem csvOpenFromOtherTestGrader = new MenuItem(loadMenu, SWT.NONE);
		csvOpenFromOtherTestGrader.setText("&Load from another Grade Your Test file...");
		csvOpenFromOtherTestGrader.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				loadFromGradeYourTest();
			}
		});

		// Horizontal Separator
		new MenuItem(loadMenu, SWT.SEPARATOR);

		// Recently Opened Menu Items, without the currently open file.
		List<MRUFileInfo> recentFiles = MRUFileManager.getInstance().getRecentFiles(5,
				FileType.TestGrader, getFileType());
		// This asks for at most five entries of the grader type or this dialog's type. If the open
		// file is among them it is removed; otherwise the fifth is dropped. Either way five
		// returned become four shown, and fewer than five lose only the open file, if present.
		if (!recentFiles.remove(new MRUFileInfo(ModelController.getFile(), FileType.TestGrader))) {
			if (recentFiles.size() > 4) {
				recentFiles.remove(4);
			}
		}
		if (!recentFiles.isEmpty()) {
			MenuBuilder builder = new MenuBuilder(loadMenu);
			for (MRUFileInfo fileInfo : recentFiles) {
				// Grader files load a whole model and everything else opens as CSV; the label says
				// which.
				String prefix = fileInfo.getFileType() == FileType.TestGrader ? "Load from: " : "Open CSV File: ";
				builder.createMRUItem(fileInfo, prefix, new RecentFileListener(fileInfo));
			}
			// Horizontal Separator
			new MenuItem(loadMenu, SWT.SEPARATOR);
		}

		// Menu items defined in subclass.
		addTopMenuItems(loadMenu);
		// Subclass items follow the recent files, with the top group added first and then the
		// bottom group.
		addBottomMenuItems(loadMenu);

		Control control = (Control) event.widget;
		// Widget bounds are relative to the parent, so the parent converts them to display
		// coordinates. Adding the height opens the menu just below the button.
		Rectangle rect = control.getBounds();
		Point pt = new Point(rect.x, rect.y);
		pt = control.getParent().toDisplay(pt);
		loadMenu.setLocation(pt.x, pt.y + rect.height);
		loadMenu.setVisible(true);
	}

	/**
	 * This listener is responsible for updating the Grade Your Test UI in
	 * response to a recent file menu item being selected.
	 */
	public final class RecentFileListener implements Listener {

		/**
		 * The instance of CsvTableDialog which this instance supports.
		 */
		private CsvTableDialog outer;

		/**
		 * The file being displayed.
		 */
		private final MRUFileInfo recentFile;

		/**
		 * Class constructor.
		 * @param recentFile
		 */
		public RecentFileListener(final MRUFileInfo recentFile) {
			outer = CsvTableDialog.this;
			this.recentFile = recentFile;
		}

		/**
		 * This method does the same thing as a file > open event.
		 * @param event the event which causes this to happen.
		 */
		@Override
		public final void handleEvent(Event event) {

			File file = recentFile.getFile();
			String recentFilePath = file.getAbsolutePath();
			// Both a well-formed path and an existing file are required before any load is tried.
			if (FileHelper.isValidPath(recentFilePath) && file.exists()) {

				try {
					// Grader files load as a model and files of this dialog's type load as CSV;
					// entries of any other type are ignored.
					if (recentFile.getFileType() == FileType.TestGrader) {
						loadFromPath(recentFilePath);
					} else if (recentFile.getFileType() == outer.getFileType()) {
						if (outer.loadFile(recentFilePath)) {
							outer.tableViewer.setInput(outer.getTableInput());
							TableHelper.packColumns(outer.tableViewer.getTable());
							// Update the MRU list.
							MRUFileManager.getInstance().addRecentFile(file, outer.getFileType());
						}
					}
				} catch (IOException e) {
					new MessageDialog2().exceptionError(e).show();
				} catch (CsvValidationException e) {
					new MessageDialog2().setTitle("Validation Error Occured")
					.logError(e.buildMessage())
					.show();
				}
			} else {
				// An unusable entry is reported and removed from the recent list so it is not
				// offered again.
				MessageBuilder builder = new MessageBuilder("Unable to open file: ").appendPath(file);
				new MessageDialog2().setTitle("Invalid File Name")
				.logError(builder.build())
				.show();

				MRUFileManager.getInstance().removeRecentFile(file, recentFile.getFileType());
			}
		}
	}
}

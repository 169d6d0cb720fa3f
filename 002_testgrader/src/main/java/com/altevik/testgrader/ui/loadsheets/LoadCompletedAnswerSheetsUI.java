/*
 * Builds the tab that loads scanned answer sheets into the model's registry and lists them in a
 * table, keeping that table in step with events on the application event bus. Loading runs on a
 * worker thread: chosen files become an ImageBatch, BatchProgressListener submits it and blocks
 * until its tasks finish, and each recognised sheet arrives in onResult, where its id and student
 * name are settled before it is added to the registry. Widget changes from worker threads are
 * pushed to the UI thread through asyncExec, and changes to the sheet set are announced with a
 * ReadOnlyAnswerSheetsEvent. Student-list and selection events from other tabs update names and
 * the selected row here.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.scan.ScanSetting;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.grading.TestResult;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetRegistry;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.batch.BatchTask;
import com.altevik.testgrader.omr.batch.ExecutorHolder;
import com.altevik.testgrader.omr.batch.ImageBatch;
import com.altevik.testgrader.omr.batch.ResultListener;
import com.altevik.testgrader.omr.batch.TaskGroup;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.TabPage;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.AnswerSheetHolder;
import com.altevik.testgrader.ui.events.EmptyEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FileListHolder;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.events.ReadOnlyAnswerSheetsEvent;
import com.altevik.testgrader.ui.events.SetChangedEvent;
import com.altevik.testgrader.ui.events.SheetPairChangedEvent;
import com.altevik.testgrader.ui.events.TestResultHolder;
import com.altevik.testgrader.ui.table.ColumnWidthHandler;
import com.altevik.testgrader.ui.table.TableHelper;
import com.altevik.testgrader.ui.loadsheets.edit.AddAnswerSheetHandler;
import com.altevik.testgrader.ui.loadsheets.edit.EditAnswersAction;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadCompletedAnswerSheetsUI extends TabPage {

	private static final Logger logger3 = LoggerFactory
			.getLogger("ui.loadsheets.Load Completed Sheets");

	private Table table;
	private TableViewer tableViewer;

	private Combo missingSheetsCombo;

	private ColumnWidthHandler tableColumns;

	private SheetSourceUpdater tabItem2;

	private ResultsTableBuilder sheetTableSetup;

	private Label loadingLabel;

	private ProgressBar progressBar;

	private final BatchProgressListener batchProgressListener = new BatchProgressListener();

	private final AddAnswerSheetHandler addSheetByHandAction;

	public LoadCompletedAnswerSheetsUI(TabFolder parent) {
		super(parent, "Load Completed Sheets");
		// tableViewer is read here, so it must already have been created by build() by the time
		// this constructor body runs; the listener announces the first selected sheet to other
		// tabs and ignores an empty selection.
		this.tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public final void selectionChanged(
							final SelectionChangedEvent event) {
						StructuredSelection sel = (StructuredSelection) event
								.getSelection();
						if (!sel.isEmpty()) {
							GradedSheet selectedSheet = (GradedSheet) sel
									.getFirstElement();
							EventBusProvider.getEventBus().post(
									new AnswerSheetHolder(selectedSheet));

						}
					}

				});
		this.addSheetByHandAction = new AddAnswerSheetHandler(this);
	}

	@Override
	public final void build() {
		// Created first because the student-list opener built further down receives it.
		tabItem2 = new SheetSourceUpdater();
		getTabItem().setToolTipText("Load completed answer sheets");

		Composite parent = new Composite(getTabFolder(), SWT.NONE);
		parent.setLayout(new FormLayoutBuilder().useDefaults().build());

		Button buttonLoadCompletedAnswerSheets = new Button(parent, SWT.PUSH);
		buttonLoadCompletedAnswerSheets.setText("Load completed forms...");

		buttonLoadCompletedAnswerSheets
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public final void widgetSelected(final SelectionEvent e) {
						FileDialog fd = new FileDialog(getShell(), SWT.MULTI);
						ExamUtils.setScanFileFilters(fd);
						// open() returns null when the dialog is cancelled; the selected names are
						// relative to the filter path, so each one is joined onto that directory.
						String first = fd.open();
						if (first == null)
							return;
						File dir = new File(fd.getFilterPath());
						logger3.debug("dir = {}.", dir);
						String[] names = fd.getFileNames();
						if (names == null || names.length == 0)
							return;
						List<File> files = Lists
								.newArrayListWithCapacity(names.length);
						for (String name : names) {
							logger3.debug(name.toString());
							files.add(new File(dir, name));
						}
						// Hands the list to a worker thread, so the button handler returns at
						// once.
						loadSheetFiles(files);
					}
				});

		loadingLabel = new Label(parent, SWT.NONE);
		loadingLabel.setText("Loading:");
		// The label and the bar stay hidden until a batch starts; BatchProgressListener shows and
		// hides them.
		loadingLabel.setVisible(false);
		progressBar = new ProgressBar(parent, SWT.SMOOTH);
		progressBar.setMinimum(0);
		progressBar.setVisible(false);

		Button addSheetByHandButton = new Button(parent, SWT.PUSH);
		addSheetByHandButton.setText("Add by Hand...");
		addSheetByHandButton.setToolTipText("Add answer sheet manually.");
		addSheetByHandButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public final void widgetSelected(final SelectionEvent e) {
				addSheetByHandAction.addAnswerSheetManually();
			}
		});

		Button changeQuestionCount = new Button(parent, SWT.PUSH);
		changeQuestionCount.setText("Change # of Questions...");
		changeQuestionCount.addSelectionListener(new SelectionAdapter() {
			@Override
			public final void widgetSelected(final SelectionEvent e) {
				changeQuestionCount();
			}
		});

		Button clearSheetButton = new Button(parent, SWT.PUSH);
		clearSheetButton.setText("Clear all sheets");
		clearSheetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public final void widgetSelected(final SelectionEvent e) {
				int result = new MessageDialog2().setTitle("Confirm Clear All")
						.warningMessage("Clear all loaded answer sheets?")
						.show();
				// Only an OK answer clears: the model gets a fresh empty registry, the table is
				// pointed at its sheets, and the posted event also makes the missing-sheets combo
				// recompute.
				if (result == SWT.OK) {
					ModelController.getModel().setAnswerSheets(
							new AnswerSheetRegistry());
					tableViewer.setInput(ModelController.getModel()
							.getAnswerSheets().getSheets());
					postAnswerSheetsChanged();
				}
			}
		});

		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.SINGLE
				| SWT.FULL_SELECTION);
		// ArrayContentProvider lets setInput take the registry's sheet collection directly.
		tableViewer.setContentProvider(new ArrayContentProvider());

		sheetTableSetup = new ResultsTableBuilder(tableViewer);
		ModelController.getModel();
		sheetTableSetup.build();

		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// This width handler is what refreshTableLayout and the model-loaded handler reapply to
		// the table.
		tableColumns = new TableColumnWidths(table);

		table.pack();

		Label label = new Label(parent, SWT.SHADOW_OUT);
		label.setText("Missing answer sheets for:");

		missingSheetsCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The controller registers itself on the event bus, so no reference is kept here.
		new MissingAnswerSheetsController(missingSheetsCombo);

		Button buttonLoadStudentList = new Button(parent, SWT.PUSH);
		buttonLoadStudentList.setText("Load Student List...");
		new SheetSourceOpener(this, this.tabItem2, buttonLoadStudentList);

		// Only the horizontal DPI is used, to turn the progress bar's preferred width into pixels.
		final Point dpiRes = getDisplay2().getDPI();
		final Dpi dpi = new Dpi(dpiRes.x);

		// Top row: the load button sits at the left edge with the label 16 pixels to its right,
		// both centred on the button; the three right-hand buttons chain leftwards from the right
		// edge with 8 pixel gaps, and the progress bar stretches between the label and the Add by
		// Hand button.
		new FormDataBuilder().setLeft(0).applyTo(
				buttonLoadCompletedAnswerSheets);

		FormDataBuilder fds = new FormDataBuilder().setLeft(
				buttonLoadCompletedAnswerSheets, 16);
		fds.setTop(buttonLoadCompletedAnswerSheets, 0, SWT.CENTER);
		fds.applyTo(loadingLabel);

		new FormDataBuilder(dpi.toPixels(60.0), -1)
				.setLeft(loadingLabel, 5)
				.setRight(addSheetByHandButton, -16)
				.setTop(buttonLoadCompletedAnswerSheets, 0, SWT.CENTER)
				.applyTo(progressBar);

		new FormDataBuilder().setRight(changeQuestionCount, -8).applyTo(
				addSheetByHandButton);

		new FormDataBuilder().setRight(clearSheetButton, -8).applyTo(
				changeQuestionCount);
		new FormDataBuilder().setRight(100).applyTo(clearSheetButton);

		// The table spans the full width from 8 pixels under the top row down to 12 pixels above
		// the bottom row, which holds the missing-sheets label, combo and student-list button.
		new FormDataBuilder().setLeft(0).setRight(100)
				.setTop(buttonLoadCompletedAnswerSheets, 8)
				.setBottom(missingSheetsCombo, -12).applyTo(table);

		new FormDataBuilder().setLeft(0, 5).setTop(missingSheetsCombo, 0,
				SWT.CENTER).applyTo(label);
		new FormDataBuilder().setLeft(label, 5).setRight(buttonLoadStudentList,
				-8).setBottom(100).applyTo(missingSheetsCombo);
		new FormDataBuilder().setRight(100).setTop(missingSheetsCombo, 0,
				SWT.CENTER).applyTo(buttonLoadStudentList);

		getTabItem().setControl(parent);

		// The context menu, double-click and Delete key all run the same two action objects, so
		// editing and deleting behave the same from each.
		MenuManager manager = new MenuManager();
		final IAction editAnswersAction = new EditAnswersAction(this);
		manager.add(editAnswersAction);
		final IAction deleteAction = new DeleteAnswerSheetAction(this);
		manager.add(deleteAction);
		Menu menu = manager.createContextMenu(table);
		table.setMenu(menu);

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public final void doubleClick(final DoubleClickEvent event) {
				editAnswersAction.run();
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(final KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					deleteAction.run();
				}
				super.keyPressed(e);
			}
		});
	}

	@Subscribe
	public void updateTableWithNewStudentList(SheetPairChangedEvent event) {
		// Collects every id whose name was set or replaced; it serves as the change record for the
		// refresh and event decisions at the end.
		StudentList updated = new StudentList();

		Collection<GradedSheet> sheets = ModelController.getModel()
				.getAnswerSheets().getSheets();
		for (GradedSheet sheet : sheets) {
			String id = sheet.getId();
			String name = sheet.getStudentName();
			String newName = ModelController.getModel().getClassList()
					.getName(id);
			// A non-blank class-list name that differs is applied silently when the sheet has no
			// name yet, and only after a Yes answer when it would replace an existing name.
			// Example: a sheet with a blank name takes the list name directly, while a sheet named
			// A whose list name is B prompts first.
			if (!StringUtils.isBlank(newName) && !newName.equals(name)) {
				if (StringUtils.isBlank(name)) {
					sheet.setStudentName(newName);
					updated.add(id, newName);
					continue;
				}
				String msg = String
						.format(
								"Student name for %s has changed\n\nfrom %s\n\nto %s.\n\nMake the change?",
								id, name, newName);
				int result = new MessageDialog2().setTitle(
						"Confirm Student Name Replace").yesNoMessage(msg)
						.show();
				if (result == SWT.YES) {
					sheet.setStudentName(newName);
					updated.add(id, newName);
				}
			}
		}

		// Second pass: sheets still unnamed get the closest student the model finds for their id;
		// the TreeMap collects them in id order, and a null match leaves the sheet untouched.
		Map<String, GradedSheet> idMap = new TreeMap<String, GradedSheet>();
		for (GradedSheet sheet : sheets) {
			String name = sheet.getStudentName();
			if (StringUtils.isBlank(name)) {
				final String sheetId = sheet.getId();
				IdNamePair idName = ExamUtils.findClosestStudent(
						ModelController.getModel(), sheetId);
				if (idName != null) {
					sheet.setSheetState(idName);
					idMap.put(sheetId, sheet);
					updated.add(sheetId, idName.getNameText());
				}
			}
		}

		// Each adjusted sheet is removed under its old id and added back, so the registry files it
		// under whatever key it now reports; doing this after the loops keeps the registry
		// unchanged while its sheets are being iterated.
		for (Map.Entry<String, GradedSheet> entry : idMap.entrySet()) {
			ModelController.getModel().getAnswerSheets()
					.remove(entry.getKey());
			ModelController.getModel().getAnswerSheets()
					.add(entry.getValue());
		}

		// The table and its Student Name column are refitted only when some name changed; the
		// event below fires if any sheet was re-added or renamed.
		if (!updated.isEmpty2()) {
			tableViewer.refresh();
			TableHelper.findColumn(table, "Student Name").pack();
		}

		if (!idMap.isEmpty() || !updated.isEmpty2()) {
			postAnswerSheetsChanged();
		}
	}

	public final Table getTable() {
		return table;
	}

	public final TableViewer getTableViewer() {
		return tableViewer;
	}

	protected final void changeQuestionCount() {
		AnswerSheetRegistry answerSheets = ModelController.getModel()
				.getAnswerSheets();
		int numberOfQuestions = ModelController.getModel().getNumItems();

		ChangeQuestionCountDialog dialog = new ChangeQuestionCountDialog(
				getShell(), numberOfQuestions);
		int result = dialog.open();

		// A return value of 0 is the OK path; an unchanged count returns without touching the
		// registry or posting anything.
		if (result == 0) {
			int newQuestionCount = dialog.getQuestionCount();
			if (numberOfQuestions == newQuestionCount) {
				return;
			}
			logger3.debug(
					"OK button is pressed. New number of questions = {}",
					newQuestionCount);
			// The registry applies the new limit to its sheets, the table is reset to show them,
			// and the change is announced with the flag set to true.
			answerSheets.setQuestionLimit(newQuestionCount);
			tableViewer.setInput(answerSheets.getSheets());

			EventBusProvider.getEventBus().post(
					new ReadOnlyAnswerSheetsEvent(answerSheets.getSheets(),
							true));
		}
	}

	/**
	 * <p>
	 * Loads the given answer sheet files on a worker thread.
	 * </p>
	 * 
	 * @param files
	 *            the scanned answer sheet files
	 */
	private void loadSheetFiles(final List<File> files) {
		// Building and processing the batch happen off the UI thread; processBatch blocks this
		// worker until every page is handled.
		ScheduledThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ImageBatch batch = new ImageBatch();
				for (File file : files) {
					// Each file is paired with the model's answer sheet definition as read when
					// the worker runs.
					batch.add(ModelController.getModel()
							.getAnswerSheetDefinition(), file);
				}
				batchProgressListener.processBatch(batch);
			}
		});
	}

	@Subscribe
	public void listenToLoadAnswerSheets(FileListHolder fileListHolder) {
		// Files sent from other parts of the program take the same worker-thread path as the file
		// dialog.
		loadSheetFiles(fileListHolder.getFiles());
	}

	@Subscribe
	public void listenToModelLoadedEvent(ModelPairEvent event) {
		// A newly loaded model replaces the table's input with its sheets and reapplies the stored
		// column widths.
		tableViewer.setInput(ModelController.getModel().getAnswerSheets()
				.getSheets());
		TableHelper.applyColumnWidths(table, this.tableColumns);
	}

	@Subscribe
	public void listenToGradeTableSelectionChanged(TestResultHolder event) {
		TestResult testResult = event.getResult();
		StructuredSelection sel = (StructuredSelection) tableViewer
				.getSelection();
		// When the selected row already holds the sheet for this result, the selection is left
		// alone, so the selection listener does not post the same sheet again; otherwise the
		// result's sheet is selected and scrolled into view.
		if (!sel.isEmpty()) {
			GradedSheet sheet = (GradedSheet) sel.getFirstElement();
			final String thisTestId = testResult.getId();
			if (sheet.getId().equals(thisTestId))
				return;
		}
		tableViewer.setSelection(new StructuredSelection(testResult
				.getAnswerSheet()), true);
	}

	/**
	 * <p>
	 * Adds an item to the list of answer sheets in a thread-safe manner.
	 * </p>
	 * 
	 * @param registry
	 *            the answer sheets registry to add the item to.
	 * @param sheet
	 *            the answer sheet.
	 * @return the current answer sheets list.
	 */
	public static List<GradedSheet> addAndCopySheets(
			AnswerSheetRegistry registry, GradedSheet sheet) {
		// The copy is taken under the same lock as the add, and ImmutableList.copyOf gives a list
		// that cannot change after it is handed to the UI thread.
		synchronized (registry) {
			registry.add(sheet);
			return ImmutableList.copyOf(registry.getSheets());
		}
	}

	public final void postAnswerSheetsChanged() {
		ReadOnlyAnswerSheetsEvent event = new ReadOnlyAnswerSheetsEvent(
				ModelController.getModel().getAnswerSheets().getSheets());
		EventBusProvider.getEventBus().post(event);
	}

	/**
	 * <p>
	 * Handles the application shutting down by shutting down the results
	 * fetching or processing thread.
	 * </p>
	 * 
	 * @param event
	 *            the application shutting down event
	 */
	@Subscribe
	public void listenToApplicationShuttingDown(EmptyEvent event) {
		// Stops the batch executor and waits at most two seconds for running tasks; an
		// interruption just ends the wait.
		ExecutorHolder.shutdown();
		try {
			ExecutorHolder.awaitTermination(2L, TimeUnit.SECONDS);
		} catch (InterruptedException ignored) {
			// ignore interruption
		}
	}

	public final void refreshTableLayout() {
		TableHelper.applyColumnWidths(table, this.tableColumns);
	}

	@Subscribe
	public void listenQuestionsToIgnoreChanged(SetChangedEvent event) {
		this.tableViewer.refresh();
	}

	@Subscribe
	public void listenToAnswerSheetDefinitionChanged(
			AnswerSheetDefinitionChangedEvent event) {
		// Only a change to numberOfSkipsAllowed triggers a redraw; other definition changes are
		// ignored here.
		if (event.matchesName("numberOfSkipsAllowed")) {
			this.tableViewer.refresh();
		}
	}

	/**
	 * <p>
	 * When a batch is being processed, shows a progress bar.
	 * </p>
	 */
	final class BatchProgressListener implements ResultListener {
		/**
		 * activeBatches counts processBatch calls still waiting on their tasks; totalSheets and
		 * loadedSheets sum pages across all overlapping batches, so one progress bar covers every
		 * load in flight.
		 */
		private final AtomicInteger activeBatches = new AtomicInteger();
		private final AtomicInteger totalSheets = new AtomicInteger();
		private final AtomicInteger loadedSheets = new AtomicInteger();

		/**
		 * Written by onResult on worker threads and read in processBatch after the wait, hence
		 * volatile.
		 */
		private volatile boolean mismatchFound = false;

		public final void processBatch(ImageBatch batch) {
			// Only the first of overlapping batches resets the mismatch flag and shows the
			// progress widgets; a later batch keeps the running totals. Example: a 10-page batch
			// followed by a 5-page batch started before the first ends gives a maximum of 10, then
			// 15.
			if (activeBatches.incrementAndGet() == 1) {
				mismatchFound = false;
				getDisplay2().asyncExec(new Runnable() {
					@Override
					public void run() {
						loadingLabel.setText("Loading:");
						progressBar.setSelection(0);
						loadingLabel.setVisible(true);
						progressBar.setVisible(true);
					}
				});
			}
			// The maximum is held in a final local so the UI runnable sets the value computed for
			// this call.
			final int maximum = totalSheets.addAndGet(batch.countPages());
			getDisplay2().asyncExec(new Runnable() {
				@Override
				public void run() {
					progressBar.setMaximum(maximum);
				}
			});

			logger3.debug("startBatch() is called; batches = {}.",
					activeBatches.get());

			// awaitAll blocks this worker thread until every task of this batch has been handled,
			// with each sheet passed to onResult.
			TaskGroup activeTasks = BatchTask.submit(batch, this);
			activeTasks.awaitAll();
			// Only the batch that brings the count to zero refits columns, announces the new sheet
			// set, hides the widgets and zeroes the counters, all on the UI thread after progress
			// updates already queued there.
			if (activeBatches.decrementAndGet() == 0) {
				getDisplay2().asyncExec(new Runnable() {
					@Override
					public void run() {
						refreshTableLayout();
						postAnswerSheetsChanged();
						progressBar.setVisible(false);
						loadingLabel.setVisible(false);

						totalSheets.set(0);
						loadedSheets.set(0);
					}
				});
			}
			// The flag is read after this batch's wait, so it reports any invalid sheet seen since
			// the first overlapping batch reset it.
			if (mismatchFound) {
				new MessageDialog2()
						.setTitle(
								"Loaded Answer Sheet(s) Must Match Answer Sheet Definition")
						.cancelMessage(
								"Your test definition must match completed answer sheets."
										+ "\n\n"
										+ "Please make sure that your Test Definition as specified on Prepare Answer Sheet tab matches your completed answer sheets."
										+ "\n\n"
										+ "If it does Not, then specify Correct test definition on Prepare Answer Sheet tab, and then Reload completed answer sheets.")
						.show();
			}
			logger3.debug("endBatch() is called; batches = {}.",
					activeBatches.get());
		}

		@Override
		public final void onResult(final AnswerSheet sheet,
				final List<String> results,
				final List<Drawable> highlightedImages,
				final Map<ScanSetting, Object> settings,
				final Object extra) {

			AnswerSheetRegistry registry = ModelController.getModel()
					.getAnswerSheets();
			String id = sheet.getId();
			// An id that is blank or made only of question marks, such as "???", is replaced by
			// the short name of the sheet's source.
			if (StringUtils.isBlank(id) || id.matches("\\?+")) {
				sheet.setSheetId(sheet.getSource().getShortName());
			} else {
				GradedSheet gradedSheet = registry.get(id);
				if (gradedSheet != null) {
					// a partly read id from another source gets its own id
					if (id.contains("?")
							&& !sheet.getSource().equals(
									gradedSheet.getSource())) {
						// Example: id "12?4" already loaded from another source becomes "12?4 - "
						// followed by this source's short name.
						sheet.setSheetId(id + " - "
								+ sheet.getSource().getShortName());
					} else {
						// otherwise reuse the name of the loaded sheet
						sheet.setStudentName(gradedSheet.getStudentName());
					}
				} else {
					// the student ID has no loaded sheet yet;
					// get the student name from the class list
					String nameFromClassList = ModelController.getModel()
							.getClassList().getName(id);
					if (StringUtils.isNotBlank(nameFromClassList)) {
						sheet.setStudentName(nameFromClassList);
					} else {
						// With no class-list name, the closest student for the id is applied when
						// one is found; otherwise the sheet keeps its id and name as read.
						IdNamePair idNamePair = ExamUtils.findClosestStudent(
								ModelController.getModel(), id);
						if (idNamePair != null) {
							sheet.setSheetState(idNamePair);
						}
					}
				}
			}

			// The mismatch flag is sticky: once any sheet does not match the answer sheet definition,
			// the warning is shown at the end of processBatch.
			if (!ExamUtils.isSheetValid(ModelController.getModel(), sheet)) {
				mismatchFound = true;
			}

			// The registry is fetched from the model again, so the sheet goes into whichever
			// registry the model holds at this moment.
			final List<GradedSheet> sheets = addAndCopySheets(ModelController
					.getModel().getAnswerSheets(), sheet);

			getDisplay2().asyncExec(new Runnable() {
				@Override
				public void run() {
					// loadedSheets advances by one per result on the UI thread, and the table is
					// pointed at the snapshot taken right after this sheet was added.
					progressBar.setSelection(loadedSheets.incrementAndGet());
					tableViewer.setInput(sheets);

					// refit the columns only when the row count reaches a
					// Fibonacci number
					int size = sheets.size();
					// Worked example: the loop walks fib through 0, 1, 1, 2, 3, 5, 8 and stops at
					// the first value not below size; size 5 stops at 5 and refits, size 6 stops
					// at 8 and does not, so refits happen at 1, 2, 3, 5, 8, 13 rows and grow rarer
					// as the table grows.
					int fib = 0;
					int nextFib = 1;
					while (size > fib) {
						nextFib += fib;
						fib = nextFib - fib;
					}

					if (size == fib) {
						refreshTableLayout();
					}
				}
			});
		}
	}
}

/*
 * Tests the tab that lists loaded answer sheets: rows built from the model, error highlighting and
 * column sorting, adding a sheet by hand, changing the question count, clearing and deleting with
 * confirmation, loading and exporting a student list, listing missing ids, and reading a generated
 * image file. One shell serves as MainWindow's main shell for the whole class. Before each test a
 * fresh TestModel is installed and a new tab is built; after each test the tab is taken off the
 * event bus and disposed. Dialogs and native boxes are answered by timer runnables that are queued
 * before the call that blocks in their loops.
 */
package com.altevik.testgrader.ui.loadsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.app.time.ClockCheck;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ReadOnlyAnswerSheetsEvent;
import com.altevik.testgrader.ui.grading.TabTestSupport;

import com.altevik.testgrader.newpdf.gen.AnswerSheetGenerator;
import com.altevik.testgrader.ui.events.FileListHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoadCompletedSheetsTabTest {
	/**
	 * The display and shell are shared by all tests in the class; ui and model are rebuilt for
	 * each test.
	 */
	static Display display;
	static Shell shell;
	LoadCompletedAnswerSheetsUI ui;
	TestModel model;

	@BeforeAll
	static void startDisplay() throws Exception {
		// getDefault creates the display on this thread if none exists yet.
		display = Display.getDefault();
		// Runs off the work that earlier test classes queued for their disposed widgets, which would
		// otherwise fail inside a native message box's loop.
		TabTestSupport.settle(1000);
		shell = new Shell(display);
		// Set by reflection so that code asking MainWindow for its main shell gets this one, and
		// dialogs and message boxes open on it.
		Field f = MainWindow.class.getDeclaredField("mainShell");
		f.setAccessible(true);
		f.set(MainWindow.getInstance(), shell);
	}

	@AfterAll
	static void closeShell() throws Exception {
		Field f = MainWindow.class.getDeclaredField("mainShell");
		f.setAccessible(true);
		// Cleared before disposing, so that later test classes do not reach a disposed shell
		// through MainWindow.
		f.set(MainWindow.getInstance(), null);
		shell.dispose();
	}

	@BeforeEach
	void buildTab() {
		model = new TestModel();
		// The tests call replaceModel again after adding sheets to this same model, and that call
		// is what puts the sheets into the table.
		ModelController.replaceModel(model, null);
		ui = new LoadCompletedAnswerSheetsUI(new TabFolder(shell, SWT.NONE));
	}

	@AfterEach
	void dispose() {
		// Unregistered first so that events posted in later tests do not reach widgets that are
		// about to be disposed.
		EventBusProvider.getEventBus().unregister(ui);
		ui.getTabFolder().dispose();
	}

	/**
	 * Every question starts as "A" and the given answers overwrite the first ones. For example,
	 * "A","","" leaves two empty answers, which the table counts as skipped. More answers than
	 * getNumItems makes arraycopy throw.
	 */
	static GradedSheet sheet(String id, String name, String file, String... answers) {
		String[] all = new String[ModelController.getModel().getNumItems()];
		Arrays.fill(all, "A");
		System.arraycopy(answers, 0, all, 0, answers.length);
		return new AnswerSheetBuilder().setId(id).setStudentName(name).setAnswers(all)
				.setSource(new AnswerSheetSource(new File(file))).build();
	}

	/**
	 * Finds the column index by title on each call, so the lookup still works after the rows are
	 * re-sorted.
	 */
	String cell(int row, String title) {
		Table table = ui.getTable();
		int col = Arrays.asList(table.getColumns()).indexOf(findColumn(title));
		return table.getItem(row).getText(col);
	}

	/**
	 * Throws AssertionError so that a missing column fails the test by name instead of producing
	 * index -1.
	 */
	TableColumn findColumn(String title) {
		for (TableColumn c : ui.getTable().getColumns()) {
			if (c.getText().equals(title)) return c;
		}
		throw new AssertionError("no column " + title);
	}

	/** Runs the action on the dialog shell with the title once it is open (dialogs run their own loop). */
	static void whenOpen(String title, Consumer<Shell> action) {
		// Polls every 100 ms for a visible shell with this exact title and runs the action once.
		// There is no time limit, so the polling goes on until such a shell appears.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (title.equals(s.getText()) && s.isVisible()) {
						action.accept(s);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || (c instanceof Button && text.equals(((Button) c).getText())))) return (T) c;
			if (c instanceof Composite) {
				T found = find((Composite) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(Button b) {
		// Fires Selection listeners directly; the button's own selection state is not changed.
		b.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void loadedSheetsAreRowsWithErrorsHighlightedAndColumnsSort() {
		// Answers A, "", "" give Zoe 2 skipped questions and n - 2 completed ones.
		GradedSheet ok = sheet("1002", "Zoe", "scan-b.png", "A", "", "");
		GradedSheet bad = sheet("1001", "Ann", "scan-a.png", "B");
		// Only Ann's sheet carries an error, a fatal one.
		bad.getErrors().add(new ClockCheck().setType(AnswerSheetError.ErrorType.NumQuestions)
				.setSeverity(AnswerSheetError.ErrorSeverity.Fatal).setMessage("Bad page").build());
		model.getAnswerSheets().add(ok);
		model.getAnswerSheets().add(bad);
		ModelController.replaceModel(model, null);

		Table table = ui.getTable();
		assertEquals(2, table.getItemCount());
		for (String title : new String[] { "id", "Id Entry", "# Completed", "# Skipped", "Student Name",
				"Student Name Image", "Orig Source", "Error" }) {
			findColumn(title);
		}
		// The row order is not known before a sort, so Zoe's row is found from its id.
		int rowOfZoe = cell(0, "id").equals("1002") ? 0 : 1;
		int n = model.getNumItems();
		assertEquals(String.valueOf(n - 2), cell(rowOfZoe, "# Completed"));
		assertEquals("2", cell(rowOfZoe, "# Skipped"));
		assertEquals("Zoe", cell(rowOfZoe, "Student Name"));
		assertEquals("scan-b.png", cell(rowOfZoe, "Orig Source"));
		int rowOfAnn = 1 - rowOfZoe;
		// Column 1 of the row with the fatal error gets this exact background, and the row without
		// errors must not.
		assertEquals(new RGB(0x95, 0x37, 0x35), table.getItem(rowOfAnn).getBackground(1).getRGB());
		assertFalse(new RGB(0x95, 0x37, 0x35).equals(table.getItem(rowOfZoe).getBackground(1).getRGB()));

		TableColumn name = findColumn("Student Name");
		// The first click sorts the names ascending (Ann first) and the second sorts them
		// descending (Zoe first). The click on Id Entry then puts id 1001 first.
		name.notifyListeners(SWT.Selection, new Event());
		assertEquals("Ann", cell(0, "Student Name"));
		name.notifyListeners(SWT.Selection, new Event());
		assertEquals("Zoe", cell(0, "Student Name"));
		findColumn("Id Entry").notifyListeners(SWT.Selection, new Event());
		assertEquals("1001", cell(0, "id"));
	}

	@Test
	void addByHandAndChangeQuestionCountOfAllSheets() {
		model.getAnswerSheets().add(sheet("1001", "Ann", "scan-a.png"));
		ModelController.replaceModel(model, null);
		int n = model.getNumItems();

		// Queued before the button click, because the click blocks inside the dialog's loop until
		// OK closes it.
		whenOpen("Add Answer Sheet by Hand", s -> {
			find(s, Combo.class, null).setText("2002");
			find(s, Text.class, null).setText("Bob");
			click(find(s, Button.class, "OK"));
		});
		click(findButton("Add by Hand..."));
		GradedSheet added = model.getAnswerSheets().get("2002");
		assertEquals("Bob", added.getStudentName());
		assertTrue(added.getSource().isManual());
		assertEquals(2, ui.getTable().getItemCount());

		whenOpen("Change Number of Test Questions", s -> {
			// The count is lowered by 5 to n - 5. The loop below checks that every sheet,
			// including the hand-made one, takes on the new count.
			find(s, Spinner.class, null).setSelection(n - 5);
			click(find(s, Button.class, "OK"));
		});
		click(findButton("Change # of Questions..."));
		assertEquals(n - 5, model.getNumItems());
		for (GradedSheet g : model.getAnswerSheets().getSheets()) {
			assertEquals(n - 5, g.getQuestionCount());
		}
	}

	/**
	 * Runs the action, answering the native message box it opens with OK. Under Xvfb (no window
	 * manager) the box never gets the keyboard focus, so Tab does not reach its buttons: the focus is
	 * put on the OK button (the last one, the first with left dismissal) and Space pressed.
	 */
	static void confirming(Runnable action) {
		// Set once the action returns, which ends the polling loop on its next run.
		boolean[] done = { false };
		display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				if (done[0]) return;
				// Every 500 ms walks the GTK top-level windows. It acts only on a message dialog
				// that already has a focus widget, and it takes that widget's parent as the row of
				// buttons.
				long windows = GTK.gtk_window_list_toplevels();
				for (int i = 0; i < OS.g_list_length(windows); i++) {
					long box = OS.g_list_nth_data(windows, i);
					long focus = GTK.gtk_window_get_focus(box);
					if (focus != 0 && "GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(box), false))) {
						long buttons = GTK3.gtk_container_get_children(GTK.gtk_widget_get_parent(focus));
						int n = OS.g_list_length(buttons);
						GTK.gtk_widget_grab_focus(OS.g_list_nth_data(buttons, display.getDismissalAlignment() == SWT.LEFT ? 0 : n - 1));
						OS.g_list_free(buttons);
						for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
							Event e = new Event();
							e.type = type;
							// Space, as both key code and character, activates the button that was
							// just given the focus. The lists are freed each time, after use.
							e.keyCode = e.character = ' ';
							display.post(e);
						}
					}
				}
				OS.g_list_free(windows);
				display.timerExec(500, this);
			}
		});
		try {
			action.run();
		} finally {
			done[0] = true;
		}
	}

	@Test
	void clearAllSheets() {
		model.getAnswerSheets().add(sheet("1001", "Ann", "scan-a.png"));
		model.getAnswerSheets().add(sheet("1002", "Bob", "scan-b.png"));
		ModelController.replaceModel(model, null);

		confirming(() -> click(findButton("Clear all sheets")));
		assertTrue(ModelController.getModel().getAnswerSheets().getSheets().isEmpty());
		assertEquals(0, ui.getTable().getItemCount());
	}

	@Test
	void deleteOneSheet() {
		model.getAnswerSheets().add(sheet("1001", "Ann", "scan-a.png"));
		model.getAnswerSheets().add(sheet("1002", "Bob", "scan-b.png"));
		ModelController.replaceModel(model, null);
		Table table = ui.getTable();
		// Selects the row holding 1002, whichever order the rows came in.
		table.setSelection(cell(0, "id").equals("1002") ? 0 : 1);

		Event del = new Event();
		del.keyCode = SWT.DEL;
		// A Delete key press on the table asks for confirmation, and confirming presses OK on that
		// box.
		confirming(() -> table.notifyListeners(SWT.KeyDown, del));
		assertNull(model.getAnswerSheets().get("1002"));
		assertEquals("Ann", model.getAnswerSheets().get("1001").getStudentName());
		assertEquals(1, table.getItemCount());
		assertEquals("1001", cell(0, "id"));
	}

	Button findButton(String text) {
		// Buttons are searched in the table's parent, the tab's own composite.
		return find(ui.getTable().getParent(), Button.class, text);
	}

	@Test
	void studentListIsLoadedEditedAndExported() throws Exception {
		// The sheet's name is empty, so the name it gets after the test can only come from the
		// loaded list.
		model.getAnswerSheets().add(sheet("1003", "", "scan-c.png"));
		ModelController.replaceModel(model, null);
		File dir = Files.createTempDirectory("students").toFile();
		File csv = new File(dir, "class.csv");
		Files.write(csv.toPath(), List.of("Id,Name", "1001,Ann", "1003,Cy"));
		File out = new File(dir, "export.csv");
		int[] rows = new int[2];
		whenOpen("Load Student List", s -> {
			// The dialog's view is read from the shell's data. clearEntries must leave the table
			// empty before the file is loaded again and exported.
			LoadStudentListView view = (LoadStudentListView) s.getData();
			try {
				view.loadFile(csv.getPath());
				view.clearEntries();
				rows[0] = find(s, Table.class, null).getItemCount();
				view.loadFile(csv.getPath());
				view.writeCsvFile(out.getPath());
			} finally {
				// OK is pressed in finally so the dialog always closes, and a failing step fails
				// the test instead of hanging it.
				click(find(s, Button.class, "OK"));
			}
		});
		click(findButton("Load Student List..."));

		assertEquals(0, rows[0]);
		// The export quotes every field and writes the header as "Id","Student Name" whatever the
		// input header was.
		assertEquals(List.of("\"Id\",\"Student Name\"", "\"1001\",\"Ann\"", "\"1003\",\"Cy\""), Files.readAllLines(out.toPath()));
		assertEquals("Ann", model.getClassList().getName("1001"));
		// Loading the list also fills in the names on existing sheets that match by id, and the
		// table shows the new name.
		assertEquals("Cy", model.getAnswerSheets().get("1003").getStudentName());
		assertEquals("Cy", cell(0, "Student Name"));
	}

	@Test
	void missingSheetsListTheClassListIdsWithoutSheets() {
		StudentList students = new StudentList();
		students.add("1001", "Ann");
		students.add("1003", "Cy");
		model.setClassList(students);
		model.getAnswerSheets().add(sheet("1001", "Ann", "scan-a.png"));
		ModelController.replaceModel(model, null);
		// The first Combo in the tab lists class-list entries without a sheet as id=name. Here
		// only 1003 has none.
		Combo missing = find(ui.getTable().getParent(), Combo.class, null);
		assertEquals(Arrays.asList("1003=Cy"), Arrays.asList(missing.getItems()));

		model.getAnswerSheets().add(sheet("1003", "Cy", "scan-c.png"));
		// Posting the event refreshes the combo. Once every id has a sheet, its first item starts
		// with "None.".
		EventBusProvider.getEventBus().post(new ReadOnlyAnswerSheetsEvent(model.getAnswerSheets().getSheets()));
		assertTrue(missing.getItem(0).startsWith("None."));
	}

	@Test
	void chosenImageFilesAreReadIntoRows() throws Exception {
		File dir = Files.createTempDirectory("loadsheets").toFile();
		File filled = new File(dir, "filled.png");
		String[] answers = new String[model.getNumItems()];
		Arrays.fill(answers, "");
		answers[0] = "A";
		answers[1] = "C";
		GradedSheet manual = new AnswerSheetBuilder().initialize(model.getNumItems()).setId("1001").setStudentName("Ann")
				.setAnswers(answers).build();
		// Writes a sheet image for id 1001 with question 1 marked A and question 2 marked C, for
		// the tab to read back.
		assertTrue(AnswerSheetGenerator.generateForStudent(filled, model.getAnswerSheetDefinition(), manual).isSuccess());

		// A definition mismatch would open a modal message box; Return closes it, while this test runs.
		boolean[] loaded = { false };
		// A one-shot timer posts Return after 8 s unless the sheet has already loaded, closing a
		// message box if one has opened.
		display.timerExec(8000, () -> { if (loaded[0]) return; Event e = new Event(); e.type = SWT.KeyDown; e.keyCode = SWT.CR; e.character = '\r'; display.post(e); e.type = SWT.KeyUp; display.post(e); });
		// Reading happens off the UI thread. The loop below dispatches events for up to 60 s until
		// a sheet reaches the model.
		ui.listenToLoadAnswerSheets(new FileListHolder(List.of(filled)));
		long end = System.currentTimeMillis() + 60000;
		while (model.getAnswerSheets().getSheets().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) display.sleep();
		}
		loaded[0] = true;
		// A few more dispatch rounds let the queued table updates run before the table is checked.
		for (int i = 0; i < 20; i++) display.readAndDispatch();
		GradedSheet read = model.getAnswerSheets().getSheets().iterator().next();
		assertEquals("A", read.getAnswer(0));
		assertEquals("C", read.getAnswer(1));
		assertEquals(1, ui.getTable().getItemCount());
		assertEquals("filled.png", cell(0, "Orig Source"));
		assertEquals("1001", read.getId());
		assertEquals(model.getNumItems(), read.getQuestionCount());
		assertTrue(read.getErrors().isEmpty(), read.getErrors().toString());
	}
}

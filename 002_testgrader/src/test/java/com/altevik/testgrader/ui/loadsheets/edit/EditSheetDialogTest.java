/*
 * Tests the dialog for editing one loaded answer sheet, the id validator used when saving, and
 * writing a hand-entered sheet as an image. The first test selects a sheet in a new tab and opens
 * the dialog through EditAnswersAction. A timer runnable then reads and changes the dialog while
 * its loop is running: the suggested ids, the skip counter, a grid cell, a cleared row and a new
 * id. After OK the test checks the model and the table. The other two tests call
 * AnswerSheetIdValidator and AnswerSheetGenerator directly, without any dialog.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.loadsheets.LoadCompletedAnswerSheetsUI;

import com.altevik.testgrader.newpdf.gen.AnswerSheetGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EditSheetDialogTest {
	static Display display;
	static Shell shell;

	@BeforeAll
	static void startDisplay() throws Exception {
		display = Display.getDefault();
		// Installed as MainWindow's main shell for the whole class, then cleared and disposed
		// after the last test.
		shell = new Shell(display);
		Field f = MainWindow.class.getDeclaredField("mainShell");
		f.setAccessible(true);
		f.set(MainWindow.getInstance(), shell);
	}

	@AfterAll
	static void closeShell() throws Exception {
		Field f = MainWindow.class.getDeclaredField("mainShell");
		f.setAccessible(true);
		f.set(MainWindow.getInstance(), null);
		shell.dispose();
	}

	/**
	 * Fills every question with "A" and then overwrites the first answers with the given ones. The
	 * source file is named after the id, for example 1001.png.
	 */
	static GradedSheet sheet(String id, String name, String... answers) {
		String[] all = new String[ModelController.getModel().getNumItems()];
		Arrays.fill(all, "A");
		System.arraycopy(answers, 0, all, 0, answers.length);
		return new AnswerSheetBuilder().setId(id).setStudentName(name).setAnswers(all)
				.setSource(new AnswerSheetSource(new File(id + ".png"))).build();
	}

	/**
	 * Collects every descendant depth first, each parent before its children, so later matches in
	 * the scan override earlier ones.
	 */
	static List<Control> all(Composite parent, List<Control> out) {
		for (Control c : parent.getChildren()) {
			out.add(c);
			if (c instanceof Composite) all((Composite) c, out);
		}
		return out;
	}

	static void click(Control c) {
		c.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Selects the row and sends a mouse down and up at the centre of the cell, with button 1 and
	 * count 1, so that listeners see a single left click there.
	 */
	static void clickCell(Table table, int row, int col) {
		table.setSelection(row);
		Rectangle r = table.getItem(row).getBounds(col);
		Event e = new Event();
		e.x = r.x + r.width / 2;
		e.y = r.y + r.height / 2;
		e.button = 1;
		e.count = 1;
		table.notifyListeners(SWT.MouseDown, e);
		table.notifyListeners(SWT.MouseUp, e);
	}

	@Test
	void editSheetWithIdSuggestionsAnswerGridAndSkipCounter() {
		TestModel model = new TestModel();
		ModelController.replaceModel(model, null);
		StudentList students = new StudentList();
		students.add("1001", "Ann");
		students.add("1002", "Cy");
		students.add("1011", "Eve"); // as far from 1001 as 1002 is
		model.setClassList(students);
		GradedSheet original = sheet("1001", "Ann", "A", "", "C");
		model.getAnswerSheets().add(original);
		// The tab is built before the second replaceModel, which fills its table, so the sheet can
		// be selected in the viewer.
		LoadCompletedAnswerSheetsUI ui = new LoadCompletedAnswerSheetsUI(new TabFolder(shell, SWT.NONE));
		ModelController.replaceModel(model, null);
		ui.getTableViewer().setSelection(new StructuredSelection(original));
		int allowed = model.getAnswerSheetDefinition().getNumberOfSkips();

		List<String> seen = new ArrayList<>();
		boolean[] activated = new boolean[1];
		// Polls for the visible dialog. The first pass only sends Activate and waits one second.
		// The second pass finds the controls and edits them.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell dlg = null;
				for (Shell s : display.getShells()) {
					if ("Edit Student Info and Answers".equals(s.getText()) && s.isVisible()) dlg = s;
				}
				if (dlg == null) {
					display.timerExec(100, this);
					return;
				}
				if (!activated[0]) {
					// as a window manager does when it shows the dialog; then the columns get their widths
					dlg.notifyListeners(SWT.Activate, new Event());
					activated[0] = true;
					display.timerExec(1000, this);
					return;
				}
				List<Control> controls = all(dlg, new ArrayList<>());
				Combo id = null;
				StyledText counter = null;
				Table grid = null;
				List<Button> clearButtons = new ArrayList<>();
				Button ok = null;
				for (Control c : controls) {
					if (c instanceof Combo) id = (Combo) c;
					if (c instanceof StyledText) counter = (StyledText) c;
					// The answer grid is the table with more than two columns whose second column
					// is titled "#". The clear buttons are found by their tool tip.
					if (c instanceof Table && ((Table) c).getColumnCount() > 2 && "#".equals(((Table) c).getColumn(1).getText())) grid = (Table) c;
					if (c instanceof Button && "Clear row".equals(c.getToolTipText())) clearButtons.add((Button) c);
					if (c instanceof Button && "OK".equals(((Button) c).getText())) ok = (Button) c;
				}
				try {
					seen.add(String.join(",", id.getItems()));
					seen.add(counter.getText());
					// Counts the columns before the one titled "b", ignoring case. If no column
					// has that title, the result is the column count.
					int bColumn = 0;
					for (TableColumn col : grid.getColumns()) {
						if (col.getText().equalsIgnoreCase("b")) break;
						bColumn++;
					}
					seen.add(grid.getItem(0).getText(bColumn));
					clickCell(grid, 0, bColumn); // question 1: A -> AB
					seen.add(grid.getItem(0).getText(bColumn));
					click(clearButtons.get(0)); // the first row of the first table: question 1
					seen.add(counter.getText());
					id.setText("1002");
				} finally {
					// OK is clicked in finally, so the dialog always closes and new
					// EditAnswersAction(ui).run() returns.
					click(ok);
				}
			}
		});
		new EditAnswersAction(ui).run();

		// The suggestions hold the other class-list ids and never the sheet's own id.
		assertTrue(seen.get(0).contains("1002=Cy") && seen.get(0).contains("1011=Eve"), seen.get(0));
		assertFalse(seen.get(0).contains("1001=Ann"), seen.get(0));
		// The sheet's answers A, "", C leave one question skipped. Clearing question 1 raises the
		// count to 2.
		assertEquals("Skipped: 1 (allowed: " + allowed + ")", seen.get(1));
		// The cell shows the empty ballot box character before the click and the checked one after
		// it.
		assertEquals("\u2610", seen.get(2));
		assertEquals("\u2611", seen.get(3));
		assertEquals("Skipped: 2 (allowed: " + allowed + ")", seen.get(4));
		// Saving with id 1002 removes the entry under 1001. The cleared question 1 is read as
		// null, and question 3 keeps C.
		assertNull(model.getAnswerSheets().get("1001"));
		GradedSheet edited = model.getAnswerSheets().get("1002");
		assertNull(edited.getAnswer(0));
		assertEquals("C", edited.getAnswer(2));
		boolean shown = false;
		for (int i = 0; i < ui.getTable().getItemCount(); i++) {
			shown |= ui.getTable().getItem(i).getData() == edited;
		}
		assertTrue(shown);
		EventBusProvider.getEventBus().unregister(ui);
		ui.getTabFolder().dispose();
	}

	@Test
	void anIdThatIsEmptyMalformedOrTakenIsRefused() throws Exception {
		TestModel model = new TestModel();
		GradedSheet mine = sheet("1001", "Ann");
		model.getAnswerSheets().add(mine);
		model.getAnswerSheets().add(sheet("1002", "Bo"));
		AnswerSheetIdValidator validator = new AnswerSheetIdValidator(model.getAnswerSheets(), mine,
				model.getAnswerSheetDefinition());

		// Saving under the sheet's own id and under a free id both pass. An empty id, a
		// 25-character id, and an id held by another sheet each throw UiIOException with the
		// message shown.
		validator.save(sheet("1001", "Ann"));
		validator.save(sheet("1005", "Ann"));
		assertEquals("Student Id cannot be empty.", assertThrows(UiIOException.class, () -> validator.save(sheet("", "Ann"))).getMessage());
		String tooLong = "1234567890123456789012345";
		assertTrue(assertThrows(UiIOException.class, () -> validator.save(sheet(tooLong, "Ann"))).getMessage().contains("longer than"));
		assertTrue(assertThrows(UiIOException.class, () -> validator.save(sheet("1002", "Ann"))).getMessage().contains("already used"));
	}

	@Test
	void aManualSheetIsSavedAsAnImageFile() throws Exception {
		TestModel model = new TestModel();
		String[] answers = new String[model.getNumItems()];
		Arrays.fill(answers, "");
		answers[0] = "B";
		GradedSheet manual = new AnswerSheetBuilder().initialize(model.getNumItems()).setId("1001").setStudentName("Ann")
				.setAnswers(answers).build();
		assertTrue(manual.getSource().isManual());
		File png = File.createTempFile("manual", ".png");
		png.deleteOnExit();

		assertTrue(AnswerSheetGenerator.generateForStudent(png, model.getAnswerSheetDefinition(), manual).isSuccess());
		BufferedImage page = ImageIO.read(png);
		// The image must be larger than 2400 by 3000 pixels; a failed assertion reports the actual
		// size.
		assertTrue(page.getWidth() > 8 * 300 && page.getHeight() > 10 * 300, page.getWidth() + "x" + page.getHeight());
	}
}

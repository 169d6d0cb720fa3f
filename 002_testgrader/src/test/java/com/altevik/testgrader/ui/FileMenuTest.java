/*
 * Drives the File menu of the main window through one shared model and file: Save, Save As with
 * its overwrite prompt, New, opening files passed as program arguments, the numbered recent-files
 * entry, and a new exam taken from an existing exam file. The menu bar is built once for the class
 * on a fixture shell. Each step fires a menu item's selection and checks ModelController's current
 * file and model and the shell title. The steps depend on each other: the recent entry only exists
 * after exam1.gyt has been opened, and the last step compares against the model that this entry
 * reopened.
 */
package com.altevik.testgrader.ui;

import static com.altevik.testgrader.ui.MainShellFixture.menuItem;
import static com.altevik.testgrader.ui.MainShellFixture.runUntil;
import static com.altevik.testgrader.ui.MainShellFixture.select;
import static com.altevik.testgrader.ui.MainShellFixture.selectAnswering;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.menu.MenuBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileMenuTest {

    private static Shell shell;

    @BeforeAll
    static void createMenus() throws Exception {
        // The fixture shell is installed before the menu bar is built; menuItem later reads the
        // menu bar from this same shell.
        shell = MainShellFixture.install();
        MenuBuilder.createMenuBar();
    }

    @AfterAll
    static void dispose() {
        shell.dispose();
    }

    @Test
    void saveNewOpenRecentAndNewExamFromExisting(@TempDir Path tmp) throws Exception {
        File file = tmp.resolve("exam1.gyt").toFile();
        TestModel model = new TestModel();
        model.setNotes("first exam");
        // The notes "first exam" mark this model, so a later load can be recognised as coming from
        // the file saved here.
        ModelController.replaceModel(model, null);
        ModelController.setFile(file);

        // A file is already set, so Save writes it without asking for a path; select would not
        // return while a modal dialog was open.
        select(menuItem(shell, "&File", "&Save"));
        assertTrue(file.isFile());
        assertEquals("exam1.gyt - Quiz Scorer Studio", shell.getText());

        // Save As asks before overwriting a file, and Cancel leaves the file as it was.
        assertTrue(file.setLastModified(1000));
        // The modification time was set to 1000 ms just before. selectAnswering types the path and
        // Enter every second, so both the file dialog and the overwrite question get input. An
        // unchanged 1000 afterwards shows that nothing was written.
        selectAnswering(menuItem(shell, "&File", "Save &As..."), file.getPath(), SWT.CR, '\r');
        assertEquals(1000, file.lastModified());
        File other = tmp.resolve("exam2.gyt").toFile();
        // exam2.gyt does not exist yet, so no overwrite question comes up and the title changes to
        // the new name.
        selectAnswering(menuItem(shell, "&File", "Save &As..."), other.getPath(), SWT.CR, '\r');
        assertTrue(other.isFile());
        assertEquals("exam2.gyt - Quiz Scorer Studio", shell.getText());

        select(menuItem(shell, "&File", "&New"));
        assertNull(ModelController.getFile());
        assertEquals("New Test - Quiz Scorer Studio", shell.getText());

        // A file named on the command line opens; other files are passed over.
        Method openArguments = MainWindow.class.getDeclaredMethod("openArgumentFiles", String[].class, MainWindow.class);
        // openArgumentFiles is private, so it is reached by reflection; passing a null receiver to
        // invoke works because the method is static.
        openArguments.setAccessible(true);
        // The first argument names a file that was never created, and the saved file comes second.
        // The canonical form is what the assertion expects as the stored file.
        openArguments.invoke(null, new String[] { tmp.resolve("missing.gyt").toString(), file.getPath() }, MainWindow.getInstance());
        assertEquals(file.getCanonicalFile(), ModelController.getFile());
        assertEquals("first exam", ModelController.getModel().getNotes());

        // The recent-files list of the File menu opens the file again.
        assertTrue(runUntil(() -> menuItem(shell, "&File", "&1 exam1.gyt") != null));
        // The recent entry only appears after queued UI events have run, which the runUntil above
        // waits for, up to five seconds. New clears the file, so the next check can only pass if
        // the recent entry opens the file again.
        select(menuItem(shell, "&File", "&New"));
        select(menuItem(shell, "&File", "&1 exam1.gyt"));
        assertEquals(file.getCanonicalFile(), ModelController.getFile());

        // A new exam from an existing exam file takes its exam but no file.
        TestModel opened = ModelController.getModel();
        // This item carries a submenu that lists the same recent files, reached through getMenu.
        Menu fromExisting = menuItem(shell, "&File", "Ne&w Exam from Existing Exam File").getMenu();
        assertTrue(runUntil(() -> MainShellFixture.item(fromExisting, "&1 exam1.gyt") != null));
        select(MainShellFixture.item(fromExisting, "&1 exam1.gyt"));
        // The model is a different object even though it comes from the same file; no file is set
        // and the title falls back to New Test.
        assertNotSame(opened, ModelController.getModel());
        assertNull(ModelController.getFile());
        assertEquals("New Test - Quiz Scorer Studio", shell.getText());
    }
}

/*
 * Builds the main window's menu bar with File, Ids and Help menus and attaches it to the shell.
 * Fixed items are created in order through ExamUtils.createMenuItem. Updater objects own the
 * recent-file tail of File and the recent lists inside the two 'New Exam from ... File' submenus,
 * and rebuild them on MRUFileManager events.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.AboutDialog;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.ids.GenerateAnswerSheetsAction;
import com.altevik.testgrader.ui.menu.MRUFileManager.FileType;
import com.altevik.testgrader.ui.register.RegisterDialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class creates the menu items with mnemonics.
 */
public class MenuBuilder {

    private final Menu menu;
    /**
     * Counts the items made by createMRUItem on this instance; it is never reset, so numbering
     * continues across calls.
     */
    private int itemCounter;

    public MenuBuilder(Menu menu) {
        this.menu = menu;
    }

    /**
     * Creates a menu item for a MRU file. The menu items are numbered 1-n and the mnemonic is
     * set to match that number.
     * @param info
     * @param prefix
     * @param listener
     */
    public MenuItem createMRUItem(MRUFileInfo info, String prefix, Listener listener) {
        File file = info.getFile();
        // The pre-increment makes the first item '&1 ...' and the second '&2 ...', so each item's
        // digit is its mnemonic.
        String menuText = "&" + (++itemCounter) + " " + prefix + ExamUtils.fileName(file);
        MenuItem menuItem = ExamUtils.createMenuItem(menu, menuText, (char)0, listener);
        // The label shows only the file name, so the full path goes in the tooltip.
        menuItem.setToolTipText(file.getAbsolutePath());
        return menuItem;
    }
    
    /**
     * Creates the menu bar with nested menu items and assigns it to the shell
     */
    public static void createMenuBar() {
        
        // Every menu here is parented to MainWindow.getShell(), so the shell must already exist.
        Menu menuBar = new Menu(MainWindow.getShell(), SWT.BAR);
        MainWindow.getShell().setMenuBar(menuBar);

        // File menu
        MenuItem fileMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        fileMenuItem.setText("&File");

        Menu fileMenu = new Menu(MainWindow.getShell(), SWT.DROP_DOWN);
        fileMenuItem.setMenu(fileMenu);

        // SWT shows the text after the tab as the shortcut label on the right of the item.
        ExamUtils.createMenuItem(fileMenu, "&New\tCtrl+N", 'N', new NewMenuListener());

        // represents the &New / 'Create New From' sub-menu entry
        addNewFromExistingMenu(fileMenu, "Ne&w Exam", FileType.TestGrader, "Existing Exam");
        
        // The two submenu labels mark different letters with '&' (w and e), so their mnemonics do
        // not clash.
        addNewFromExistingMenu(fileMenu, "N&ew Exam", FileType.GeneratedAnswerSheet, "Generated Answer Sheet");

        ExamUtils.createMenuItem(fileMenu, "&Open...\tCtrl+O", 'O', new OpenMenuListener());
        ExamUtils.createMenuItem(fileMenu, "&Save\tCtrl+S", 'S', new SaveMenuListener());
        ExamUtils.createMenuItem(fileMenu, "Save &As...", (char)0, new SaveAsMenuListener());

        // This separator is the last fixed File item; FileMenuMRUUpdater treats everything up to
        // here as the part it never rebuilds.
        new MenuItem(fileMenu, SWT.SEPARATOR);

        // create recently opened exam files menu items and the exit item
        new FileMenuMRUUpdater(fileMenu);

        // Ids menu
        MenuItem idsMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        idsMenuItem.setText("&Ids");

        Menu idsMenu = new Menu(MainWindow.getShell(), SWT.DROP_DOWN);
        idsMenuItem.setMenu(idsMenu);

        ExamUtils.createMenuItem(idsMenu, "&Load Student List...", (char)0, new LoadStudentListListener(MainWindow.getShell()));
        
        // separator
        new MenuItem(idsMenu, SWT.SEPARATOR);

        ExamUtils.createMenuItem(idsMenu, "&Generate Pre-Filled Answer Sheets...", (char)0, new GenerateAnswerSheetsAction(MainWindow.getShell()));

        // Help menu
        MenuItem helpMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        helpMenuItem.setText("&Help");

        Menu helpMenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        helpMenuItem.setMenu(helpMenu);

        MenuItem helpAboutMenuItem = new MenuItem(helpMenu, SWT.NONE);
        helpAboutMenuItem.setText("&About Grade Your Test Desktop...");
        helpAboutMenuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AboutDialog about = new AboutDialog(MainWindow.getShell());
                about.open();
            }

        });
        
        // add a separator before the register item
        new MenuItem(helpMenu, SWT.SEPARATOR);
        
        MenuItem helpRegisterMenuItem = new MenuItem(helpMenu, SWT.NONE);
        helpRegisterMenuItem.setText("&Register Grade Your Test Desktop...");
        helpRegisterMenuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                RegisterDialog register = new RegisterDialog(MainWindow.getShell());
                register.open();
            }
        });
    }

    /**
     * Adds a cascade titled '<item> from <label> File' whose submenu lists recent files of one
     * type, followed by an item that opens a file dialog for that type.
     */
    private static void
    addNewFromExistingMenu(Menu parentMenu, String item, FileType type, String fileTypeLabel) {
        MenuItem newFromExistingMenuItem = new MenuItem(parentMenu, SWT.CASCADE);
        newFromExistingMenuItem.setText( item + " from " + fileTypeLabel + " File");

        Menu newFromExistingMenu = new Menu(parentMenu);
        newFromExistingMenuItem.setMenu(newFromExistingMenu);

        // The updater must come before the 'Another' item: it inserts recent items at the top, and
        // each rebuild disposes every item except the last, which has to be that one.
        new NewFromExistingMRUUpdater(newFromExistingMenu, type);

        MenuItem openFileMenuItem = new MenuItem(newFromExistingMenu, SWT.PUSH);
        openFileMenuItem.setText( item + " from Another " + fileTypeLabel + " File...");
        openFileMenuItem.addSelectionListener(new OpenAnotherFileListener(type));
    }
}

package com.altevik.testgrader.ui;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The main window's shell for tests that run in the test JVM: MainWindow.start would end the JVM
 * at the license gate, so a shell is put in its place.
 */
final class MainShellFixture {

    static Shell install() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        Field field = MainWindow.class.getDeclaredField("mainShell");
        field.setAccessible(true);
        field.set(MainWindow.getInstance(), shell);
        return shell;
    }

    /** Dispatches events until the condition holds, for at most five seconds. */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        return true;
    }

    /** The item of the menu whose text starts with the given text, or null. */
    static MenuItem item(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        return null;
    }

    static MenuItem menuItem(Shell shell, String menu, String text) {
        return item(item(shell.getMenuBar(), menu).getMenu(), text);
    }

    static void select(MenuItem item) {
        item.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Selects the item while keys are pressed every second until it returns, so the modal dialog
     * it opens, whenever it comes up, takes them: the text (if any) after Ctrl+A, then the key.
     */
    static void selectAnswering(MenuItem item, String text, int keyCode, char character) {
        Display display = Display.getCurrent();
        boolean[] done = { false };
        Runnable typing = new Runnable() {
            @Override
            public void run() {
                if (done[0]) {
                    return;
                }
                if (text != null) {
                    post(display, SWT.KeyDown, SWT.CTRL, (char) 0);
                    press(display, 'a', 'a');
                    post(display, SWT.KeyUp, SWT.CTRL, (char) 0);
                    for (char c : text.toCharArray()) {
                        press(display, c, c);
                    }
                }
                press(display, keyCode, character);
                display.timerExec(1000, this);
            }
        };
        display.timerExec(1000, typing);
        try {
            select(item);
        } finally {
            done[0] = true;
        }
    }

    private static void press(Display display, int keyCode, char character) {
        post(display, SWT.KeyDown, keyCode, character);
        post(display, SWT.KeyUp, keyCode, character);
    }

    private static void post(Display display, int type, int keyCode, char character) {
        Event event = new Event();
        event.type = type;
        event.keyCode = keyCode;
        event.character = character;
        display.post(event);
    }
}

/*
 * A JUnit test launches StartDriver in a child JVM and asserts on its combined output and exit
 * value. StartDriver's main calls App.main while a daemon watcher thread waits for the main shell.
 * The watcher then uses the SWT thread to find the Register dialog and after it the About dialog.
 * For each one it prints the main window's title, tabs and menus together with the dialog's labels
 * and read-only text, then closes it. The license message and the exit value come from the program
 * itself after the dialogs close.
 */
package com.altevik.testgrader.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as the README does, in its own JVM with empty preferences (no license key):
 * the main window opens with its tabs and menus, the register dialog opens, and closing it ends
 * the program with its license message.
 */
class AppStartTest {

    @Test
    void startOpensMainWindowAndLicenseGateEndsProgram(@TempDir Path tmp) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // --add-opens lets the program use deep reflection into java.util. Pointing the
        // preferences root at the temporary directory means no license key is stored, and
        // GYT_TIME_SERVERS is set to 127.0.0.1.
        ProcessBuilder builder = new ProcessBuilder(java, "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "-Djava.util.prefs.userRoot=" + tmp,
                "-cp", System.getProperty("java.class.path"), StartDriver.class.getName());
        builder.environment().put("GYT_TIME_SERVERS", "127.0.0.1");
        // Error output is merged into standard output, so stack traces appear in the assertion
        // messages.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // Reading to end of stream first keeps the child from blocking on a full pipe. The 60
        // second wait then fails the test if the process does not end.
        byte[] bytes = process.getInputStream().readAllBytes();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String out = new String(bytes, StandardCharsets.UTF_8);

        assertTrue(out.contains("title=New Test - Quiz Scorer Studio"), out);
        assertTrue(out.contains("tabs=[Prepare Answer Sheet, Load Completed Sheets, Grade, Analyze Results, Printout, Notes]"), out);
        assertTrue(out.contains("menus=[&File, &Ids, &Help]"), out);
        assertTrue(out.contains("register=Please enter license key."), out);
        // The computer ID must be at least 20 letters, digits, underscores or hyphens followed by
        // a line break. (?s) lets .* cross line breaks.
        assertTrue(out.matches("(?s).*computerId=[A-Za-z0-9_-]{20,}\n.*"), out);
        assertTrue(out.contains("This evaluation copy requires activation."), out);
        // The watcher never calls exit, so this value is the one the program itself exits with
        // after the dialogs are closed.
        assertEquals(255, process.exitValue(), out);
    }

    /** Runs App.main and reports what the windows show, closing each dialog in turn. */
    public static final class StartDriver {
        public static void main(String[] args) {
            // App.main runs on this main thread, so all checks run from the watcher, which polls
            // every 100 ms until MainWindow has a shell.
            Thread watcher = new Thread(() -> {
                try {
                    while (MainWindow.getShell() == null) {
                        Thread.sleep(100);
                    }
                    Display display = MainWindow.getShell().getDisplay();
                    // Register is handled first and About second. Each is retried every 500 ms
                    // until report has found and closed it.
                    for (String dialog : new String[] { "Register", "About" }) {
                        boolean[] done = { false };
                        while (!done[0]) {
                            Thread.sleep(500);
                            // syncExec runs report on the SWT thread, which widget access
                            // requires. The one-element array carries the result out of the
                            // lambda.
                            display.syncExec(() -> done[0] = report(display, dialog));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Daemon, so the watcher does not keep the JVM alive if the program ends before both
            // dialogs appear.
            watcher.setDaemon(true);
            watcher.start();
            App.main(new String[0]);
        }

        private static boolean report(Display display, String dialog) {
            Shell main = MainWindow.getShell();
            for (Shell shell : display.getShells()) {
                // Skips the main shell and any shell whose title does not contain the dialog name.
                if (shell == main || !shell.getText().contains(dialog)) {
                    continue;
                }
                // Reported at the second look, once the dialog has handled its own queued work.
                if (shell.getData("seen") == null) {
                    // The seen flag is stored on the dialog's shell, so each new shell is looked
                    // at twice before it is reported.
                    shell.setData("seen", Boolean.TRUE);
                    return false;
                }
                // Tabs come only from TabFolders that are direct children of the main shell.
                List<String> tabs = new ArrayList<>();
                for (Control child : main.getChildren()) {
                    if (child instanceof TabFolder) {
                        for (TabItem item : ((TabFolder) child).getItems()) {
                            tabs.add(item.getText());
                        }
                    }
                }
                // Menu texts come from the menu bar items as they are, mnemonic ampersands
                // included, which is what the test expects.
                List<String> menus = new ArrayList<>();
                for (MenuItem item : main.getMenuBar().getItems()) {
                    menus.add(item.getText());
                }
                System.out.println("title=" + main.getText());
                System.out.println("tabs=" + tabs);
                System.out.println("menus=" + menus);
                List<Control> controls = new ArrayList<>();
                collect(shell, controls);
                for (Control control : controls) {
                    // Each non-empty label prints under the lowercased dialog name, such as
                    // register=. Each read-only Text prints as computerId=.
                    if (control instanceof Label && !((Label) control).getText().isEmpty()) {
                        System.out.println(dialog.toLowerCase() + "=" + ((Label) control).getText());
                    }
                    if (control instanceof Text && (control.getStyle() & org.eclipse.swt.SWT.READ_ONLY) != 0) {
                        System.out.println("computerId=" + ((Text) control).getText());
                    }
                }
                // Returning true after closing ends this dialog's retry loop in the watcher.
                shell.close();
                return true;
            }
            return false;
        }

        /**
         * Collects the control and all its descendants depth first, each parent before its
         * children.
         */
        private static void collect(Control control, List<Control> out) {
            out.add(control);
            if (control instanceof org.eclipse.swt.widgets.Composite) {
                for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                    collect(child, out);
                }
            }
        }
    }
}

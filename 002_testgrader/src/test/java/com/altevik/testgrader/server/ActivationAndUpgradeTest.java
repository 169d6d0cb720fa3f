/*
 * Each test starts a GytServer that reports a given latest version ID. It then launches this
 * class's main in a separate Java process pointed at that server and compares the lines the child
 * printed with a SHOWN: prefix. In the register job the child presses the dialog's Activate Free
 * button and waits for the answer. In the upgrade job it installs a shell as MainWindow's main
 * shell, schedules the upgrade check and waits for a message bar. Each job and version pair gets
 * its own preferences directory, so the runs within a test do not share stored preferences.
 */
package com.altevik.testgrader.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.app.LicenseStore;
import com.altevik.testgrader.ui.app.upgrade.UpgradeChecker;
import com.altevik.testgrader.ui.register.RegisterDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.GytServer;

/**
 * The register dialog and the upgrade checker against the local stand-in server. They run in a child JVM, because
 * the program reads GYT_SERVER_URL and GYT_DEBUG from the environment; its Java preferences start empty.
 */
class ActivationAndUpgradeTest {
    /**
     * The upgrade test serves this value as the latest version and expects no message bar. It then
     * serves this value plus one and expects build 8196 in the bar.
     */
    private static final int BUILD_ID = 8195;

    @TempDir
    Path prefs;

    /** Child JVM: runs the job named by args[0] and prints what it showed. */
    public static void main(String[] args) throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // The dialog opens without blocking, so this thread can press its button and then pump
        // events itself.
        if (args[0].equals("register")) {
            RegisterDialog dialog = new RegisterDialog(shell);
            dialog.setBlockOnOpen(false);
            dialog.open();
            Button activate = (Button) find(dialog.getShell(), "Activate Free");
            activate.notifyListeners(SWT.Selection, new Event());
            // The message link is found by its Contacting prefix right after the click. Waiting
            // ends once its text changes to the server's answer or six seconds pass.
            Link message = (Link) find(dialog.getShell(), "Contacting");
            runUntil(display, () -> !message.getText().startsWith("Contacting"));
            System.out.println("SHOWN: " + message.getText());
            // Prints whether the license counts as valid and the stored key. After a refusal the
            // test expects false and null.
            System.out.println("SHOWN: " + ExamUtils.isLicenseValid() + " " + LicenseStore.getInstance().loadKey());
        } else {
            shell.setLayout(new GridLayout());
            // MainWindow's private mainShell field is set by reflection so the upgrade check has
            // this shell to add its bar to. Waiting ends as soon as the shell has any child.
            Field mainShell = MainWindow.class.getDeclaredField("mainShell");
            mainShell.setAccessible(true);
            mainShell.set(MainWindow.getInstance(), shell);
            UpgradeChecker.scheduleCheck();
            runUntil(display, () -> shell.getChildren().length > 0);
            // An empty prefix matches the first Button or Link in the shell. If there is none, or
            // the first match is a Button, the child prints no message bar.
            Control bar = find(shell, "");
            System.out.println("SHOWN: " + (bar instanceof Link ? ((Link) bar).getText() : "no message bar"));
        }
        // System.exit ends the child even while SWT or the scheduled check still hold threads, so
        // the parent's read of the output reaches end of stream.
        System.exit(0);
    }

    @Test
    void freeTrialActivationShowsRefusalAndStaysUnlicensed() throws Exception {
        assertEquals(List.of("Activation is not available from this server.", "false null"), runAgainstServer("register", BUILD_ID));
    }

    @Test
    void upgradeMessageBarOnlyForNewerVersion() throws Exception {
        assertEquals(List.of("A newer version (build 8196) is available. <a>What's new</a>"), runAgainstServer("upgrade", BUILD_ID + 1));
        assertEquals(List.of("no message bar"), runAgainstServer("upgrade", BUILD_ID));
    }

    private List<String> runAgainstServer(String job, int latestVersionId) throws Exception {
        // Port 0 is passed, and the port actually used is read back with getPort to build the
        // child's server URL.
        GytServer server = new GytServer(0, latestVersionId);
        try {
            // The child runs on the same java binary and class path, with its user preferences
            // root inside the test's temporary directory.
            ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.util.prefs.userRoot=" + prefs.resolve(job + latestVersionId), "-cp", System.getProperty("java.class.path"),
                ActivationAndUpgradeTest.class.getName(), job);
            child.environment().put("GYT_SERVER_URL", "https://localhost:" + server.getPort() + "/");
            child.environment().put("GYT_DEBUG", "true");
            // Error output is discarded, so only standard output is read. readAllBytes returns
            // once the child exits and the stream closes.
            child.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = child.start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            List<String> shown = new ArrayList<>();
            // Only lines starting with SHOWN: count, with the seven-character prefix cut off. All
            // other program output is ignored.
            for (String line : output.split("\n")) {
                if (line.startsWith("SHOWN: ")) {
                    shown.add(line.substring(7));
                }
            }
            return shown;
        } finally {
            // The server is stopped in finally, so a failed launch or read does not leave it
            // running.
            server.stop();
        }
    }

    /** Dispatches events until the condition holds, for at most six seconds. */
    private static void runUntil(Display display, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Sleeps 10 ms only when readAndDispatch found no event waiting. On timeout it returns
        // without error, and the caller prints whatever is shown at that point.
        long end = System.currentTimeMillis() + 6000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /** The first Button or Link whose text starts with the given text, or null. */
    private static Control find(Control control, String text) {
        // Button text is trimmed before matching, but Link text is not. The search is depth first
        // in child order, so the first match found wins.
        if ((control instanceof Button && ((Button) control).getText().trim().startsWith(text))
            || (control instanceof Link && ((Link) control).getText().startsWith(text))) {
            return control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Control found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

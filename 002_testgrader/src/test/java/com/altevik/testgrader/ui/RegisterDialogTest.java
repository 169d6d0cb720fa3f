/*
 * Opens Help > Register from the menu bar built on the fixture shell and reads the dialog from a
 * timer set before the selection. The callback walks every control of each shell whose title ends
 * in Register. It records the read-only text and the status label, enters a malformed key, records
 * the status again and closes the dialog. The assertions afterwards expect exactly those three
 * strings, in that order.
 */
package com.altevik.testgrader.ui;

import static com.altevik.testgrader.ui.MainShellFixture.menuItem;
import static com.altevik.testgrader.ui.MainShellFixture.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Help > Register without a license key (the test JVM has none stored). */
class RegisterDialogTest {

    private static Shell shell;

    @BeforeAll
    static void createMenus() throws Exception {
        shell = MainShellFixture.install();
        MenuBuilder.createMenuBar();
    }

    @AfterAll
    static void dispose() {
        shell.dispose();
    }

    @Test
    void registerShowsComputerIdAndRefusesMalformedKey() {
        // Skips the test, rather than failing it, when a license is stored, because the expected
        // texts are those shown without one.
        org.junit.jupiter.api.Assumptions.assumeTrue(AppInfo.getInstance().getLicense() == null);
        List<String> seen = new ArrayList<>();
        Display display = shell.getDisplay();
        // Fires after 1.5 s, while the dialog is open. The dialog is found among all the display's
        // shells by its title.
        display.timerExec(1500, () -> {
            for (Shell dialog : display.getShells()) {
                if (!dialog.getText().endsWith("Register")) {
                    continue;
                }
                List<Control> controls = new ArrayList<>();
                collect(dialog, controls);
                Label status = null;
                for (Control control : controls) {
                    // seen.get(0) is expected to be the id, so the read-only text must come before
                    // the "Please" label in the depth-first walk made by collect.
                    if (control instanceof Label && ((Label) control).getText().startsWith("Please")) {
                        status = (Label) control;
                        seen.add(status.getText());
                    }
                    if (control instanceof Text && (control.getStyle() & SWT.READ_ONLY) != 0) {
                        seen.add(((Text) control).getText());
                    }
                }
                for (Control control : controls) {
                    // Text.setText sends SWT.Modify, so the dialog's key check can update the
                    // status label before it is read again below.
                    if (control instanceof Text && (control.getStyle() & SWT.MULTI) != 0) {
                        ((Text) control).setText("not+a/valid-key");
                    }
                }
                // Read after the key has been set, so this third entry is the verdict on the
                // malformed key.
                seen.add(status.getText());
                dialog.close();
            }
        });
        select(menuItem(shell, "&Help", "&Register"));

        // More than three entries would mean a second Register shell or a second read-only text
        // was found.
        assertEquals(3, seen.size(), seen.toString());
        // The computer id is expected to be at least 20 letters, digits, underscores or hyphens.
        assertTrue(seen.get(0).matches("[A-Za-z0-9_-]{20,}"), seen.get(0));
        assertEquals("Please enter license key.", seen.get(1));
        assertEquals("Invalid license key.", seen.get(2));
    }

    /**
     * Preorder walk: each parent is added before its children, which fixes the order the checks
     * above rely on.
     */
    private static void collect(Control control, List<Control> out) {
        out.add(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, out);
            }
        }
    }
}

/*
 * Stand-in for CocoaUIEnhancer of the outside library org.swt.mac.stdmenu (the macOS application menu for SWT):
 * hooks the About item of the application menu through SWT's own Display.getSystemMenu(). Holds only the members
 * that the program calls.
 */
package org.swt.mac.stdmenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class CocoaUIEnhancer {
    private final MacMenuAdapter adapter;

    public CocoaUIEnhancer(final MacMenuAdapter adapter) {
        this.adapter = adapter;
    }

    /** Call on the UI thread. Does nothing where the platform has no application menu. */
    public void earlyStartup() {
        final Menu systemMenu = Display.getDefault().getSystemMenu();
        if (systemMenu == null) {
            return;
        }
        for (final MenuItem item : systemMenu.getItems()) {
            if (item.getID() == SWT.ID_ABOUT) {
                item.setText("About " + this.adapter.getAppName());
                item.setEnabled(this.adapter.isAboutMenuItemEnabled());
                item.addListener(SWT.Selection, event -> this.adapter.showAbout());
            }
        }
    }
}

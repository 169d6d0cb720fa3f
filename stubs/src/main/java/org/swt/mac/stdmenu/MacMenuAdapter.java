/*
 * Stand-in for MacMenuAdapter of the outside library org.swt.mac.stdmenu (the macOS application menu for SWT):
 * what the program tells CocoaUIEnhancer about its About item. Holds only the members that the program calls.
 */
package org.swt.mac.stdmenu;

public abstract class MacMenuAdapter {
    public abstract String getAppName();

    public abstract boolean isAboutMenuItemEnabled();

    public abstract void showAbout();
}

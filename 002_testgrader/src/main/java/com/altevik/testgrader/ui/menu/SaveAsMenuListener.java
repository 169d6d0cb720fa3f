/*
 * Runs the main window's Save As when a menu item fires the event; events from any other widget do
 * nothing.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.ui.MainWindow;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Handles the Save As menu item.
 */
public final class SaveAsMenuListener implements Listener
{
    @Override
    public void handleEvent(Event event) {
        final Widget widget = event.widget;
        if (widget instanceof MenuItem) {
            MainWindow.getInstance().saveAs();
        }
    }

}

/*
 * Starts a new model in the main window when the event comes from a menu item; events from other
 * widgets are ignored.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.ui.MainWindow;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Handles the New menu item.
 */
public final class NewMenuListener implements Listener
{
    @Override
    public void handleEvent(Event event) {
        final Widget widget = event.widget;
        if (widget instanceof MenuItem) {
            MainWindow.getInstance().newModel();
        }
    }

}

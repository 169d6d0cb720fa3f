/*
 * Menu listener that closes the main window's shell when its item is selected; the File menu's
 * Exit item uses it.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.ui.MainWindow;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Closes the main window.
 */
public final class CloseWindowListener implements Listener
{
    @Override
    public void handleEvent(Event event) {
        MainWindow.getShell().close();
    }

}

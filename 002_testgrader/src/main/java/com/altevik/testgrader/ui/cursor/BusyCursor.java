package com.altevik.testgrader.ui.cursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to switch the mouse cursor into the
 * "busy" spinning state.
 */
public final class BusyCursor {
	/**
	 * The shell where we changed the mouse cursor.
	 */
	private Shell shell;
	/**
	 * The cursor to restore.
	 */
	private Cursor previousCursor;

	/**
	 * Class Creator.  Shows the busy cursor until restore() is called.
	 */
	public BusyCursor(Shell shell) {
		// Registration happens once, when the eagerly created INSTANCE is built at class load, so
		// the handlers below are live before getInstance() is first called.
		this.shell = shell;
		// Captured before the busy cursor is set; it may be null, which restores the platform
		// default cursor.
		previousCursor = shell.getCursor();
		Display display = shell.getDisplay();
		// System cursors belong to the display, so this one is never disposed here.
		Cursor busyCursor = display.getSystemCursor(SWT.CURSOR_WAIT);
		shell.setCursor(busyCursor);
	}

	/**
	 * Restores the previous cursor.
	 */
	public final void restore() {
		Display display = shell.getDisplay();
		// In case we are already in the display's thread.
		if (Thread.currentThread() == display.getThread()) {
			shell.setCursor(previousCursor);
		} else {
			display.asyncExec(new Runnable() {
				public final void run() {
					shell.setCursor(previousCursor);
				}
			});
		}
	}
}

/*
 * Shows a notice strip with a clickable Link and an X button inside the main shell, and holds at
 * most one bar in the static instance. show passes the work to the UI thread through asyncExec.
 * There, showOrUpdate either builds a new bar or, if a bar is still showing, replaces its text and
 * its selection listeners. dismiss disposes the widgets and clears container, which tells the next
 * showOrUpdate to build a fresh bar.
 */
package com.altevik.testgrader.ui;

import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.util.SwtResources;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A dismissable message bar shown in the main window. Only one message bar
 * shows at any given time; a newer message replaces the text and listener of
 * the bar already shown.
 */
public final class MessageBar {

    /**
     * Set only in showOrUpdate. After dismiss it still points at the old bar, but that bar's
     * container is null.
     */
    private static MessageBar instance = null;

    private Composite container;
    private Link link;

    private MessageBar(Composite parent, String message, SelectionListener selectionListener) {
        Display display = parent.getDisplay();
        Point dpi = display.getDPI();
        // Convert sizes to pixels using the screen resolution.
        Dpi horizontalDpi = new Dpi(dpi.x);
        Dpi verticalDpi = new Dpi(dpi.y);

        Color backgroundColor = SwtResources.getColor(0xFF, 0xFA, 0xF0);
        Color textColor = SwtResources.getColor(0, 0, 0x80);

        container = new Composite(parent, SWT.BORDER);
        // Fills the width but not the height of the parent's grid, so the bar keeps its preferred
        // height.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(container);
        container.setBackground(backgroundColor);

        // Uses two columns: the link stretches in the first, and the toolbar sits at the right of
        // the second. The margins are 2.65 units, converted to pixels by Dpi for each axis.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).
                margins(horizontalDpi.toPixels(2.65), verticalDpi.toPixels(2.65)).applyTo(container);


        link = new Link(container, SWT.NONE);
        // This font is created here rather than shared, so it is disposed together with the link.
        final Font font = FontDescriptor.createFrom(display.getSystemFont()).setHeight(12).createFont(display);
        link.setFont(font);
        link.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                font.dispose();
            }
        });
        link.setForeground(textColor);
        link.setBackground(backgroundColor);
        link.setText(message);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
                .indent(horizontalDpi.toPixels(1.6), 0).applyTo(link);
        if (selectionListener != null) {
            link.addSelectionListener(selectionListener);
        }

        final ToolBar toolbar = new ToolBar(container, SWT.FLAT);
        toolbar.setBackground(backgroundColor);
        ToolItem changeDirItem = new ToolItem(toolbar, SWT.PUSH);
        changeDirItem.setText("X");
        changeDirItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicking X disposes the bar, and a later show builds a new one.
                dismiss();
            }
        });
        toolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));

        // Lays out and packs the parent so it resizes to fit the new bar.
        parent.layout();
        parent.pack();
    }

    public void dismiss() {
        Composite parent = container.getParent();
        // Call this only while the bar is shown, because container is null afterwards.
        container.dispose();
        parent.layout();
        parent.pack();
        container = null;
        link = null;
    }

    public static void show(final String message, final SelectionListener selectionListener) {
        // MainWindow.getDisplay requires MainWindow.start to have run.
        Display display = MainWindow.getDisplay();
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                showOrUpdate(message, selectionListener);
            }
        });
    }

    private static synchronized void showOrUpdate(String message, SelectionListener selectionListener) {
        // A null container means the last bar was dismissed, so a fresh bar is built even though
        // instance is still set.
        if (instance == null || instance.container == null) {
            instance = new MessageBar(MainWindow.getShell(), message, selectionListener);
        } else {
            MessageBar bar = instance;
            bar.link.setText(message);

            bar.container.getParent().layout();
            bar.container.getParent().pack();

            // Removes every selection listener, including the one from the previous caller, so
            // only the new one fires. A null listener leaves the link with none.
            for (Listener l : bar.link.getListeners(SWT.Selection)) {
                bar.link.removeListener(SWT.Selection, l);
            }
            if (selectionListener != null) {
                bar.link.addSelectionListener(selectionListener);
            }
        }
    }
}

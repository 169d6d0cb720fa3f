/*
 * Reusable fluent builder for push items in one SWT menu. Setters store text, insertion index,
 * listener and tooltip, and build creates an item from whatever is stored. Values persist between
 * builds, so a caller reusing one builder must reset what changes, as the MRU updaters do with
 * setFileItem and setIndex.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Helper to create menu items.
 */
public final class MenuItemBuilder
{
    private Menu menu;
    private String text;
    private int style = SWT.PUSH;
    /**
     * -1 means append at the end; any other value is the position passed to the MenuItem
     * constructor.
     */
    private int index = -1;
    @SuppressWarnings("unused")
    private char mnemonic = 0;
    private SelectionListener listener;
    private String toolTip;

    public MenuItemBuilder(Menu menu) {
        this.menu = menu;
    }

    public MenuItemBuilder setText2(String text) {
        this.text = text;
        return this;
    }

    public MenuItemBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public MenuItemBuilder setListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public MenuItemBuilder setFileItem(int count, File file, SelectionListener selListener) {
        // For a count of 2 the text is '&2 ' plus the file name, so 2 becomes the mnemonic.
        this.text = "&" + count + " " + ExamUtils.fileName(file);
        this.listener = selListener;
        this.toolTip = file.getAbsolutePath();

        return this;
    }

    public void addSeparator() {
        new MenuItem(menu, SWT.SEPARATOR);
    }

    public MenuItem build() {
        MenuItem menuItem = new MenuItem(menu, style, (index == -1 ? menu.getItemCount() : index));
        menuItem.setText(text);

        if (listener != null) {
            menuItem.addSelectionListener(listener);
        }

        if(toolTip != null) {
            menuItem.setToolTipText(toolTip);
        }

        return menuItem;
    }
}

/*
 * Base class for each main-window tab. The constructor adds a TabItem with the title, calls build,
 * listens for tab selection and registers the page on the event bus. Subclasses supply build and
 * may override onSelected.
 */
package com.altevik.testgrader.ui;

import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TabPage {

    private static Logger logger = LoggerFactory.getLogger(TabPage.class);

    private final TabFolder tabFolder;
    private final String title;
    private final TabItem tabItem;
    private final Display display;

    public TabPage(TabFolder tabFolder, String title) {
        this.tabFolder = tabFolder;
        this.title = title;

        tabItem = new TabItem(this.tabFolder, SWT.NONE);
        tabItem.setText(title);
        display = tabFolder.getShell().getDisplay();
        // build runs inside this constructor, before the subclass's field initializers and
        // constructor body, so it cannot rely on fields set there.
        build();

        this.tabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TabItem selectedTab = (TabItem) e.item;
                // Pages are matched by title text, so every page whose title equals the selected
                // tab's text gets onSelected.
                if (title.equals(selectedTab.getText())) {
                    onSelected();
                }
            }
        });

        // The page is registered only after build has run, so bus events arrive after its widgets
        // exist.
        EventBusProvider.getEventBus().register(this);
    }

    public abstract void build();

    /**
     * Override in subclasses to update the tab each time it is selected.
     */
    protected void onSelected() {
    }

    public final Shell getShell() {
        return tabFolder.getShell();
    }

    public final TabFolder getTabFolder() {
        return tabFolder;
    }

    public final TabItem getTabItem() {
        return tabItem;
    }

    public final boolean isSelected() {
        TabItem[] selectedItems = tabItem.getParent().getSelection();
        boolean contains = ArrayUtils.contains(selectedItems, tabItem);
        // The guard avoids building the notPrefix text when debug logging is off.
        if (getLogger().isDebugEnabled()) {
            getLogger().debug("{} tab is currently {}selected.", title, TextUtils.notPrefix(contains));
        }

        return contains;
    }

    public final Display getDisplay2() {
        return display;
    }

    /**
     * Subclasses can override this to log under their own logger.
     */
    protected Logger getLogger() {
        return logger;
    }
}

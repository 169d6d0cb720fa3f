/*
 * Keeps one 'New Exam from ... File' submenu in step with the recent files of a single FileType.
 * The submenu holds up to five file items at the top, a separator, then the fixed last item that
 * MenuBuilder adds. The list is built once in the constructor and the updater subscribes to the
 * event bus. On a changed entries hash, the file items are rebuilt on the UI thread.
 */
package com.altevik.testgrader.ui.menu;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.IndexHolder;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Updates the 'New from existing' menu.
 */
public class NewFromExistingMRUUpdater {
    private final Menu menu;
    private final MRUFileManager.FileType fileType;
    private int mruVersion;
    
    public NewFromExistingMRUUpdater(Menu subMenu, MRUFileManager.FileType type) {
        this.menu = subMenu;
        this.fileType = type;
        
        rebuildMRUItems();
        
        // Listen to events
        EventBusProvider.getEventBus().register(this);
    }

    @Subscribe
    public void listenToMRUFilesModified(IndexHolder version) {
        // The hash covers entries of all types, so a change to another type's files still triggers
        // a rebuild here.
        if (version.getIndex() == mruVersion) {
            return;
        }
        
        // Rebuild the recent items on the UI thread.
        menu.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Remove the recent items and separator, keeping the last item
                MenuItem [] items = menu.getItems();
                // Starting at length-2 disposes every item except the last, the 'from Another ...
                // File...' item.
                for (int i = items.length - 2; i >= 0; i--) {
                    items[i].dispose();
                }
                
                rebuildMRUItems();
            }
        });
    }
    
    private void rebuildMRUItems() {
        @SuppressWarnings("unchecked")
        List<MRUFileInfo> mruList = MRUFileManager.getInstance().getRecentFiles(5, fileType);
        mruVersion = MRUFileManager.getInstance().getEntriesHash();
        // With no recent files no separator is added, so the submenu holds only its last item.
        if (mruList.isEmpty()) {
            return;
        }
        
        int index = 0;
        MenuItemBuilder mrubuilder = new MenuItemBuilder(menu);
        for (MRUFileInfo info : mruList) {
            File file = info.getFile();
            mrubuilder
                .setFileItem(index+1, file, new OpenRecentFileListener(file))
                .setIndex(index)
                .build();
            
            index++;
        }

        // Inserting at index places the separator right after the file items and before the item
        // that stays last; with 3 files it lands at position 3.
        new MenuItem(menu, SWT.SEPARATOR, index);
    }

}

/*
 * Keeps the tail of the File menu in step with the recent-files list. The tail holds up to five
 * recent TestGrader files, a separator when any exist, and the Exit item. The constructor records
 * how many fixed items the menu already holds, builds the tail once and subscribes to the event
 * bus. MRUFileManager posts an IndexHolder carrying a hash of its entries; when that hash differs
 * from the one last built from, the tail is disposed and rebuilt on the UI thread.
 */
package com.altevik.testgrader.ui.menu;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.IndexHolder;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Updates the file menu.
 */
public class FileMenuMRUUpdater {
    private final Menu menu;
    private final int baseItemCount;
    private int mruVersion;
    
    public FileMenuMRUUpdater(Menu fileMenu) {
        this.menu = fileMenu;
        // Items present before this updater is created stay fixed; everything from this index on
        // is the rebuilt tail. With the menu MenuBuilder makes, this is 7.
        this.baseItemCount = fileMenu.getItemCount();
        
        rebuildMRUItems();
        
        // Listen to events
        EventBusProvider.getEventBus().register(this);
    }

    @Subscribe
    public void listenToMRUFilesModified(IndexHolder version) {
        // An unchanged hash means the list is as it was at the last rebuild, so nothing is redone.
        if (version.getIndex() == mruVersion) {
            return;
        }
        
        // Rebuild the recent items on the UI thread.
        menu.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Remove the recent items from menu
                MenuItem [] items = menu.getItems();
                // Walking back from the end to baseItemCount disposes the recent items, the
                // separator and Exit; rebuildMRUItems recreates all three.
                for (int i = items.length - 1; i >= baseItemCount; i--) {
                    items[i].dispose();
                }
                
                rebuildMRUItems();
            }
        });
    }
    
    private void rebuildMRUItems() {
        @SuppressWarnings("unchecked")
        List<MRUFileInfo> mruList = MRUFileManager.getInstance().getRecentFiles(5, MRUFileManager.FileType.TestGrader);
        mruVersion = MRUFileManager.getInstance().getEntriesHash();
        
        if (!mruList.isEmpty()) {
            int index = 0;
            MenuItemBuilder mrubuilder = new MenuItemBuilder(menu);
            for (MRUFileInfo info : mruList) {
                File file = info.getFile();
                mrubuilder
                    .setFileItem(index+1, file, new OpenMRUFileListener(file))
                    .setIndex(baseItemCount+index)
                    .build();
                
                index++;
            }

            // add separator before exit menu
            new MenuItem(menu, SWT.SEPARATOR);
        }
        
        // Exit is recreated on every rebuild after the recent items, so it always stays last.
        ExamUtils.createMenuItem(menu, "E&xit", (char)0, new CloseWindowListener());
    }
}

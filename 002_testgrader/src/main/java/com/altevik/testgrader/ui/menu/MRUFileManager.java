/*
 * Keeps one process-wide, most-recent-first list of up to 50 typed files and mirrors it into the
 * user's Java Preferences. The instance loads the list when the class initialises. addRecentFile
 * and removeRecentFile edit the list and rewrite the preference node. getRecentFiles filters by
 * type and drops files that no longer exist. Every load or save recomputes entriesHash and
 * schedules an event-bus post of it, which the menu updaters compare with the hash they last built
 * from.
 */
package com.altevik.testgrader.ui.menu;

import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.IndexHolder;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Manages a list of recently used files.
 */
public class MRUFileManager {

    public static enum FileType {
        TestGrader,
        GradeTable,
        StudentList,
        GeneratedAnswerSheet;
    }
    public static FileType defaultFileType = FileType.TestGrader;

    private static Preferences preferences = Preferences.userNodeForPackage(MRUFileManager.class);

    private static MRUFileManager instance = new MRUFileManager();

    public static MRUFileManager getInstance() {
        return instance;
    }

    /** the list holding the recently used files */
    private List<MRUFileInfo> entries;
    private int maxEntries;

    private final AtomicBoolean saveScheduled = new AtomicBoolean(false);
    /**
     * Hash of the entry list at the last load or save; updaters read it after building so they can
     * skip posts that carry the same value.
     */
    private int entriesHash;

    protected MRUFileManager() {
        this.maxEntries = 50; // maximum number of remembered files
        this.entries = new ArrayList<MRUFileInfo>(maxEntries);

        load();
    }

    /**
     * Returns up to the specified number most recently used file infos in order with the most recent first.
     * @param fileTypes Only return recent files for the specified file types.
     */
    public List<MRUFileInfo> getRecentFiles(int maxCount, FileType... fileTypes) {
        List<MRUFileInfo> returnList = new ArrayList<MRUFileInfo>(maxCount);

        Iterator<MRUFileInfo> iterator = entries.iterator();
        boolean requiresSave = false;
        // The loop stops once maxCount matches are found, so later entries are neither returned
        // nor checked for existence.
        while (iterator.hasNext() && returnList.size() < maxCount) {
            MRUFileInfo info = iterator.next();
            // A null or empty fileTypes array matches every type; otherwise an entry whose type is
            // not listed is skipped.
            if (ArrayUtils.isNotEmpty(fileTypes) && !ArrayUtils.contains(fileTypes, info.getFileType())) {
                continue;
            }

            if (info.getFile().exists()) {
                returnList.add(info);
            } else {
                // Clean up the MRU list by removing files that may have moved or stopped existing
                iterator.remove();
                requiresSave = true;
            }
        }

        if (requiresSave)
            save();

        return returnList;
    }
    
    public void addRecentFile(File file, FileType type) {
        MRUFileInfo info = new MRUFileInfo(file, type);

        // Remove any duplicate files from list and update start of list.
        entries.remove(info);
        entries.add(0, info);

        // With maxEntries at 50, a 51st entry pushes the oldest off the end.
        while (entries.size() > maxEntries) {
            entries.remove(entries.size() - 1);
        }

        save();
    }

    public void removeRecentFile(File file, FileType type) {
        MRUFileInfo info = new MRUFileInfo(file, type);
        entries.remove(info);

        save();
    }

    public int getEntriesHash() {
        return entriesHash;
    }

    private void save() {
        // save preferences
        Preferences prefs = preferences;
        try {
            // Clearing first removes keys left over from a longer list; if clearing fails the loop
            // still overwrites keys 0 to size-1.
            prefs.clear();
        } catch (BackingStoreException e) { /* ignored */ }

        for (int i = 0; i < entries.size(); i++) {
            MRUFileInfo info = entries.get(i);
            prefs.put("MRUFileList" + i, info.getKey());
        }

        scheduleBroadcast();
    }

    private void load() {
        entries.clear();

        // load preferences
        String maybeEntry = null;
        Preferences prefs = preferences;
        // Keys are read in order until one is missing or maxEntries are read, so a gap in the
        // numbering ends the list.
        for (int i = 0; i < maxEntries && (maybeEntry = prefs.get("MRUFileList" + i, null)) != null; i++) {
            String entry = maybeEntry;
            MRUFileInfo info = null;
            int sep = entry.indexOf('|');
            // An entry with no '|' is read as a bare path and gets defaultFileType.
            if (sep == -1) {
                File file = new File(entry);
                info = new MRUFileInfo(file, defaultFileType);
            } else {
                String fileTypeString = entry.substring(0, sep).trim();
                String filePath = entry.substring(sep+1).trim();
                File file = new File(filePath);
                // An unknown type name makes valueOf throw IllegalArgumentException; such
                // entries are skipped.
                FileType type;
                try {
                    type = FileType.valueOf(fileTypeString);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                info = new MRUFileInfo(file, type);
            }
            entries.add(info);
        }

        scheduleBroadcast();
    }

    private synchronized void scheduleBroadcast() {
        entriesHash = entries.hashCode();

        // Only the first call in a 500 ms window schedules a post; later calls just update
        // entriesHash, which the task reads when it runs. For example, three saves 100 ms apart
        // give one event, about 500 ms after the first, carrying the latest hash.
        if (this.saveScheduled.compareAndSet(false, true)) {
            ScheduledThreadPool.getExecutor().schedule(new Runnable () {
                @Override
                public void run() {
                    saveScheduled.set(false);

                    EventBusProvider.getEventBus().post(new IndexHolder(entriesHash));
                }
            }, 500, TimeUnit.MILLISECONDS);
        }
    }
}

package com.altevik.testgrader.ui.events;

import java.io.File;
import java.util.List;

/**
 * Event carrying a list of input files.
 */
public final class FileListHolder {

    private final List<File> files;

    /**
     * The list is kept by reference, so later changes by the caller show through getFiles.
     */
    public FileListHolder(final List<File> files) {
        this.files = files;
    }

    /**
     * @return the files
     */
    public final List<File> getFiles() {
        return files;
    }

}

package com.altevik.testgrader.ui.loadsheets.edit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers where the directories of moved source files went, so other files of the same
 * directory are found there without asking the user again.
 */
public final class SourceFileLocator {
	private final Map<File, File> movedDirectories = new HashMap<>();

	public final void clear() {
		movedDirectories.clear();
	}

	/**
	 * Returns the file under its name in the directory its own directory moved to, or null when
	 * that directory is not known or holds no such file.
	 */
	public final File findFileInDirectories(File file) {
		File directory = movedDirectories.get(file.getParentFile());
		if (directory == null) {
			return null;
		}
		File moved = new File(directory, file.getName());
		return moved.exists() ? moved : null;
	}

	public final void registerDirectory(File original, File found) {
		movedDirectories.put(original.getParentFile(), found.getParentFile());
	}
}

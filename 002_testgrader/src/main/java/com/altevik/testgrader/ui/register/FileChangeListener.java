/*
 * Callback contract for FileWatcher: getFile names the watched file, and refresh runs after that
 * file is modified.
 */
package com.altevik.testgrader.ui.register;

import java.io.File;

public interface FileChangeListener {
	File getFile();
	
	void refresh();
}

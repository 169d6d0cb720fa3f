/*
 * Shows a file in a browser. In debug mode it also registers with FileWatcher, so each
 * modification of the file re-renders it, and close undoes that registration.
 */
package com.altevik.testgrader.ui.register;

import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.i.template.TemplateReplacer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.eclipse.swt.browser.Browser;

public final class BrowserFileView implements FileChangeListener, Closeable {
	private final Browser browser;
	private final File file;
	private final TemplateReplacer transformer;

	public BrowserFileView(Browser browser, File file, TemplateReplacer transformer) throws IOException {
		if (browser == null)
			throw new NullPointerException("Browser object is required.");

		this.browser = browser;
		// The canonical form is needed so the file equals the paths FileWatcher builds from the
		// canonical watch directory when it matches events.
		this.file = file.getCanonicalFile();
		this.transformer = transformer;

		if (AppConfig.getInstance().isDebug()) {
			FileWatcher.getInstance().addListener(this);
		}

		render();
	}

	@Override
	public void close() throws IOException {
		if (AppConfig.getInstance().isDebug()) {
			FileWatcher.getInstance().removeListener(this);
		}
	}

	private void render() {
		// refresh can arrive from the watcher thread after the widget is gone, so a disposed
		// browser is skipped.
		if (browser.isDisposed())
			return;
		BrowserContent.loadFile(browser, file, transformer);
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public void refresh() {
		render();
	}
}

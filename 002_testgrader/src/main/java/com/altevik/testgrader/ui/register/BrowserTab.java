/*
 * Drives one browser tab: it loads a classpath page, swaps it on navigate, and intercepts every
 * link so the page never navigates by itself. In debug runs with unpacked resources the page comes
 * from a watched file. Link clicks either switch tabs in the owning folder or open the account URL
 * externally.
 */
package com.altevik.testgrader.ui.register;

import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.i.template.TemplateReplacer;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.util.BrowserLauncher;
import com.altevik.testgrader.util.ResourceUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.TabItem;

public final class BrowserTab implements Closeable {

	private final BrowserTabFolder tabFolder;
	private final Browser browser;
	private String pageUrl;
	private BrowserFileView fileView;
	private boolean listenerAdded;

	public BrowserTab(BrowserTabFolder tabFolder, TabItem item, Browser browser, String pageUrl, TemplateReplacer replacer) {
		this.tabFolder = tabFolder;
		this.browser = browser;
		this.pageUrl = pageUrl;
		load(replacer);
	}

	public void navigate(String location, TemplateReplacer replacer) {
		// Navigating to the current page does nothing; otherwise the old file view is closed first
		// so its watcher registration is dropped.
		if (pageUrl.equals(location))
			return;

		close();
		pageUrl = location;
		load(replacer);
	}

	private void load(TemplateReplacer replacer) {

		try {
			// getResource returns null for a missing page, and the resulting NullPointerException
			// lands in the catch below as an error dialog.
			URI uri = getClass().getResource(pageUrl).toURI();
			if (AppConfig.getInstance().isDebug() && !ResourceUtils.isJarUri(uri)) {
				File file = new File(uri);
				fileView = new BrowserFileView(browser, file, replacer);
			} else {
				String html = ResourceUtils.readResourceAsString(getClass(), pageUrl);
				BrowserContent.setContent(browser, html, replacer);
			}
		} catch (Exception err) {
			new MessageDialog2().exceptionError(err).show();
			// Returning here leaves listenerAdded false, so a later successful load still installs
			// the listener.
			return;
		}

		// The flag keeps one location listener per browser, since load runs again on each
		// navigate.
		if (listenerAdded)
			return;
		listenerAdded = true;
		browser.addLocationListener(new LocationListener() {// configure the inner browser
			@Override
			public void changed(LocationEvent event) {
			}

			@Override
			public void changing(LocationEvent event) {
				// Only about:blank is allowed through; every other location is cancelled and
				// handled by the two branches below.
				if ("about:blank".equals(event.location)) {
					event.doit = true;
					return;
				}
				event.doit = false;

				String selectedTab = BrowserContent.parseTabSelection(event.location);
				if (selectedTab != null) {
					tabFolder.selectTab(selectedTab);
				}

				String location = BrowserContent.buildPageUrl(event.location);
				if (location != null) {
					try {
						BrowserLauncher.openInBrowser(location);
					} catch (URISyntaxException | IOException err) {
						new MessageDialog2().exceptionError(err).show();
					}
				}
			}
		});
	}

	@Override
	public void close() {
		IOUtils.closeQuietly(fileView);
	}
}

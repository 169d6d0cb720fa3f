/*
 * Opens a release-notes address in the system browser when the linked widget is selected, first
 * filling in the configured base URL.
 */
package com.altevik.testgrader.ui.app.upgrade;

import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.util.BrowserLauncher;

import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ReleaseLinkListener extends SelectionAdapter {
	private String url;

	ReleaseLinkListener(Runnable suppressErrorRunnable, String releaseUrl) {
		this.url = releaseUrl;
	}

	public final void widgetSelected(SelectionEvent e) {
		// The placeholder and one optional slash after it are replaced. With a base ending in a
		// slash, "<<base_url>>/notes" becomes that base followed by "notes".
		String resolvedUrl = url.replaceAll("<<base_url>>/?", AppConfig.getInstance()
				.getBaseUrl());
		UpgradeChecker.log.debug("url = " + resolvedUrl);
		try {
			BrowserLauncher.openInBrowser(resolvedUrl);
		} catch (URISyntaxException | IOException e1) {
			e1.printStackTrace();
		}
		return;
	}
}

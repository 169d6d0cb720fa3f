/*
 * Static helpers for the embedded pages: two interpret clicked link locations as either a tab
 * switch or an account page URL, and two load HTML into a browser after template replacement.
 */
package com.altevik.testgrader.ui.register;

import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.i.template.TemplateReplacer;
import com.altevik.testgrader.ui.app.AppInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserContent {
	private static Logger logger = LoggerFactory.getLogger(BrowserContent.class);

	public static String buildPageUrl(String raw) {
		if (raw.startsWith("tab-select:")) {
			return null;
		} else {
			// The placeholder form and the prefix to strip depend on the platform; on Windows,
			// "about:signup?id={{computerId}}" becomes the account URL followed by "signup?id="
			// and the encoded computer id.
			String comp = AppInfo.isWindows() ? "{{computerId}}" : "%7B%7BcomputerId%7D%7D";
			String sc = AppInfo.isWindows() ? "about:" : "file:///";
			raw = raw.replace(comp, LicenseActivation.getComputerId());
			// replaceFirst treats its argument as a regex, which works because neither prefix
			// holds regex metacharacters; only the first occurrence is removed.
			String location = AppConfig.getInstance().getAccountUrl() + raw.replaceFirst(sc, "");
			return location;
		}
	}

	public static String parseTabSelection(String raw) {
		if (raw.startsWith("tab-select:")) {
			String selectedTab = raw.substring("tab-select:".length());
			return selectedTab;
		} else {
			return null;
		}
	}

	public static void loadFile(Browser browser, File file, TemplateReplacer replacer) {
		try {
			String raw = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
			setContent(browser, raw, replacer);
		} catch (IOException err) {
			// On a read failure the browser keeps whatever it showed before.
			logger.error("Failed to set browser content.", err);
		}
	}

	public static void setContent(Browser browser, String html, TemplateReplacer replacer) {
		// Replacement runs on the calling thread, but setText is queued on the display thread, so
		// this works from background threads and returns before the text appears.
		String output = replacer == null ? html : replacer.replace(html);
		browser.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				browser.setText(output);
			}
		});
	}

}

/*
 * Persists at most one UpgradeReminder as JSON under the key UPGRADE_REMINDER in the user
 * preferences node for this package.
 */
package com.altevik.testgrader.ui.app.upgrade;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReminderStore {
	private static final Logger log = LoggerFactory
			.getLogger(ReminderStore.class);
	private static final Preferences preferences = Preferences
			.userNodeForPackage(ReminderStore.class);

	static UpgradeReminder loadReminder() {
		// An absent or blank entry, or JSON that fails to parse (logged at debug), yields null.
		String rawGson = preferences.get("UPGRADE_REMINDER", null);
		if (StringUtils.isBlank(rawGson)) {
			return null;
		}
		try {
			return new Gson().fromJson(rawGson, UpgradeReminder.class);
		} catch (JsonSyntaxException e) {
			log.debug("Unable to parse latest reminder stored in prefereces.", e);
		}
		return null;
	}

	static void saveReminder(UpgradeReminder reminder) {
		// Passing null removes the stored reminder instead of writing anything.
		if (reminder == null) {
			preferences.remove("UPGRADE_REMINDER");
			return;
		}
		preferences.put("UPGRADE_REMINDER", new Gson().toJson(reminder));
	}
}

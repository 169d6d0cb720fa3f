/*
 * Schedules one background task, 100 ms later, that asks the server for the latest version and may
 * show an upgrade message. The request carries the edition, build id, stored license key if any,
 * OS and a timestamp. If the server's flags mark an upgrade, the stored reminder caps notices at
 * three per version, at least seven days apart. A notice is saved before the message bar shows it.
 */
package com.altevik.testgrader.ui.app.upgrade;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.server.ServerClient;
import com.altevik.testgrader.server.ServerResponse;
import com.altevik.testgrader.ui.MessageBar;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.AppVersion;
import com.altevik.testgrader.ui.app.LicenseKey;
import com.altevik.testgrader.ui.app.LicenseStore;
import com.altevik.testgrader.ui.app.upgrade.UpgradeFlags.UpgradeType;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeChecker {
	static final Logger log = LoggerFactory.getLogger(UpgradeChecker.class);

	public static void scheduleCheck() {
		ScheduledThreadPool.getExecutor().schedule(new Runnable() {
			public final void run() {
				JsonObject data = new JsonObject();
				AppVersion version = AppVersion.getCurrent();
				data.addProperty("productId", AppVersion.getEdition().name());
				data.addProperty("versionId", version.getBuildId());
				LicenseKey license;
				if ((license = LicenseStore.getInstance().loadKey()) != null) {
					// The token is added only when a license key is stored.
					data.addProperty("token", license.getKey());
				}
				data.addProperty("os",
						AppInfo.isMac() ? "Mac" : "Windows");
				Date now = new Date();
				data.addProperty("ts",
						DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT
								.format(now));

				ServerResponse response = ServerClient.post(
						AppConfig.getInstance().getServerUrl() + "gyt/",
						"getLatestGYTVersion", data);
				JsonElement payload = response.getData();
				log.debug(response.toString());
				JsonElement jsonFlags = ExamUtils.findJsonElement(payload,
						"upgradeFlags");
				UpgradeFlags flags;
				// Any flag field that comes back blank or unrecognized keeps the builder's NONE
				// default, so a reply without usable flags ends the task here.
				if ((flags = new UpgradeFlagsBuilder()
						.setType(ExamUtils.getJsonString(jsonFlags,
								"type", null))
						.setImportance(ExamUtils.getJsonString(jsonFlags,
								"importance", null))
						.setReleaseType(ExamUtils.getJsonString(
								jsonFlags, "releaseType", null))
						.build()).type == UpgradeType.NONE) {
					// Nothing new.
					return;
				}

				int versionId;
				// -1 is passed as the default for a missing versionId.
				versionId = ExamUtils.getJsonInt(payload, "versionId", -1);
				// Check whether we've already reminded the user.
				UpgradeReminder prev;
				boolean shouldReminder = false;
				// Reminds again only for the same version, fewer than three prior reminders, and
				// more than seven days since the last. Example: a count of 2 with the last
				// reminder 8 days ago shows the notice and stores 3, after which this version is
				// never shown again.
				if ((prev = ReminderStore.loadReminder()) != null
						&& prev.getVersionId() == versionId) {
					if (prev.getNumReminders() < 3) {
						Date lastRemindedOn;
						if (new Date().getTime() - (lastRemindedOn = prev.getLastRemindedOn())
								.getTime() > TimeUnit.DAYS.toMillis(7)) {
							shouldReminder = true;
						}
					}
					if (!shouldReminder) {
						return;
					}
					// Incrementing the reminder.
					prev = new UpgradeReminder(prev.getVersionId(),
							prev.getNumReminders() + 1, new Date());
					ReminderStore.saveReminder(prev);
				} else {
					// First reminder for the app.
					prev = new UpgradeReminder(versionId, 1, new Date());
					ReminderStore.saveReminder(prev);
				}

				String message = ExamUtils.getJsonString(payload,
						"upgradeMsg", "");
				String releaseInfoUrl = ExamUtils.getJsonString(payload,
						"releaseInfoURL", "");
				// A missing message or link field becomes an empty string.
				MessageBar.show(message, new ReleaseLinkListener(this, releaseInfoUrl));
			}
		}, 100, TimeUnit.MILLISECONDS);
	}
}

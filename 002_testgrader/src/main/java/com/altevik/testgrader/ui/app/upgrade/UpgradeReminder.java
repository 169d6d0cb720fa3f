/*
 * Records which version was last announced, how many times, and when. ReminderStore saves and
 * restores it through Gson, and UpgradeChecker compares the stored values to decide whether to
 * remind again.
 */
package com.altevik.testgrader.ui.app.upgrade;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/** Keeps a record of the last upgrade reminder. */
public class UpgradeReminder {
	private final int versionId;
	private final int numReminders;
	private final Date lastRemindedOn;

	public UpgradeReminder(int versionId, int numReminders, Date lastRemindedOn) {
		this.versionId = versionId;
		this.numReminders = numReminders;
		// Stores a new Date with milliseconds zeroed and does not keep the argument. DateUtils
		// throws IllegalArgumentException for a null date.
		this.lastRemindedOn = DateUtils.setMilliseconds(lastRemindedOn, 0);
	}

	public int getVersionId() {
		return versionId;
	}

	public int getNumReminders() {
		return numReminders;
	}

	public Date getLastRemindedOn() {
		return lastRemindedOn;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality and hash use all three fields, so reminders made in the same second with equal
		// counts and versions are equal.
		result = prime * result
				+ ((lastRemindedOn == null) ? 0 : lastRemindedOn.hashCode());
		result = prime * result + numReminders;
		result = prime * result + versionId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof UpgradeReminder)) {
			return false;
		}
		UpgradeReminder other = (UpgradeReminder) obj;
		if (lastRemindedOn == null) {
			if (other.lastRemindedOn != null) {
				return false;
			}
		} else if (!lastRemindedOn.equals(other.lastRemindedOn)) {
			return false;
		}
		if (numReminders != other.numReminders) {
			return false;
		}
		if (versionId != other.versionId) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "UpgradeReminder [versionId=" + versionId + ", numReminders="
				+ numReminders + ", lastReminder=" + lastRemindedOn + "]";
	}
}

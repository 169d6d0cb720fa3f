/*
 * Holds three enum flags parsed from the server's upgrade reply, compared field by field.
 * UpgradeChecker reads only type, which is package-visible for that purpose.
 */
package com.altevik.testgrader.ui.app.upgrade;

public final class UpgradeFlags {
	final UpgradeType type;
	private Importance importance;
	private ReleaseType releaseType;

	public UpgradeFlags(UpgradeType type, Importance importance,
			ReleaseType releaseType) {
		this.type = type;
		this.importance = importance;
		this.releaseType = releaseType;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((importance == null) ? 0 : importance.hashCode());
		result = prime * result
				+ ((releaseType == null) ? 0 : releaseType.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof UpgradeFlags)) {
			return false;
		}
		UpgradeFlags other = (UpgradeFlags) obj;
		// Enum constants are singletons, so identity comparison is enough and also treats two
		// nulls as equal.
		if (importance != other.importance) {
			return false;
		}
		if (releaseType != other.releaseType) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "UpgradeFlags [type=" + type + ", importance=" + importance
				+ ", releaseType=" + releaseType + "]";
	}

	static enum ReleaseType {
		NONE, ALPHA, BETA, RELEASE_CANDIDATE, PRODUCTION;
	}

	static enum UpgradeType {
		NONE, MINOR, MAJOR
	}

	static enum Importance {
		NONE, OPTIONAL, IMPORTANT, CRITICAL
	}
}

/*
 * Turns the server's text flags into enums, with each field starting at NONE. A blank value keeps
 * the field's current value, as does an unknown one, which is also logged at error. build copies
 * the three values into a new UpgradeFlags.
 */
package com.altevik.testgrader.ui.app.upgrade;

import com.altevik.testgrader.ui.app.upgrade.UpgradeFlags.Importance;
import com.altevik.testgrader.ui.app.upgrade.UpgradeFlags.ReleaseType;
import com.altevik.testgrader.ui.app.upgrade.UpgradeFlags.UpgradeType;

import java.util.Locale;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpgradeFlagsBuilder {
	private static final Logger log = LoggerFactory
			.getLogger(UpgradeFlagsBuilder.class);

	private UpgradeType type = UpgradeType.NONE;
	private Importance importance = Importance.NONE;
	private ReleaseType releaseType = ReleaseType.NONE;

	public final UpgradeFlagsBuilder setType(String type) {
		this.type = parseEnum(UpgradeType.class, type, this.type);
		return this;
	}

	public final UpgradeFlagsBuilder setImportance(String importance) {
		this.importance = parseEnum(Importance.class, importance, this.importance);
		return this;
	}

	public final UpgradeFlagsBuilder setReleaseType(String releaseType) {
		this.releaseType = parseEnum(ReleaseType.class, releaseType,
				this.releaseType);
		return this;
	}

	public final UpgradeFlags build() {
		return new UpgradeFlags(type, importance, releaseType);
	}

	/**
	 * The current field value is passed as defaultValue, so a later bad or blank value never
	 * overwrites an earlier good one.
	 */
	private static <E extends Enum<E>> E parseEnum(Class<E> enumClass,
			String value, E defaultValue) {
		if (StringUtils.isBlank(value)) {
			return defaultValue;
		}
		E typeEnum;
		if ((typeEnum = EnumUtils.getEnum(enumClass,
				StringUtils.trim(value).toUpperCase(Locale.ROOT))) == null) {
			log.error("Failed to parse " + enumClass.getName() + " enum value of \""
					+ value + "\".");
			return defaultValue;
		}
		return typeEnum;
	}
}

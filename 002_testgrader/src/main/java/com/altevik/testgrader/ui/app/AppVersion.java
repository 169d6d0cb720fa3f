/*
 * Holds one version object, built once in the static initializer, plus the product edition;
 * LicenseKey takes its default version ID from getCurrent().getBuildId().
 */
package com.altevik.testgrader.ui.app;

import java.util.Date;
import java.util.GregorianCalendar;

public final class AppVersion {
    public enum Edition
    {
    	GYT;
    	/**
    	 * Maps an ordinal back to an edition, giving null for any code outside 0 to
    	 * values().length - 1; with one constant, only 0 maps.
    	 */
    	public static Edition fromCode(final int code) {
    		if (code < 0 || code >= values().length) {
    			return null;
    		}
    		return values()[code];
    	}
    }

    private final int buildId;
    private static final Date releaseDate;
    private static final AppVersion CURRENT;

    static {
        // Assigned before CURRENT because the constructor call below reads it.
        releaseDate = new GregorianCalendar(2019, 2, 20).getTime();
        CURRENT = new AppVersion("2019.1.1", 8195, AppVersion.releaseDate);
    }

    public static AppVersion getCurrent() {
        return AppVersion.CURRENT;
    }

    private AppVersion(final String version, final int build, final Date releaseDate) {
        this.buildId = 8195;
    }

    public static Edition getEdition() {
        return Edition.GYT;
    }

    public final int getBuildId() {
        return this.buildId;
    }
}

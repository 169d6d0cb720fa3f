package com.altevik.testgrader.ui.register;

/**
 * Status of the stored license, as ExamUtils.getLicenseStatus gives it.
 */
public final class LicenseStatus {
	public static final int NO_KEY = 1;
	public static final int KEY_VERSION_MISMATCH = 2;
	public static final int NOT_LOGGED_IN = 3;
	public static final int WRONG_COMPUTER = 4;
	public static final int EXPIRED = 5;
	public static final int REFRESH_DUE = 6;
	public static final int CLOCK_INVALID = 7;
	public static final int VALID = 8;
}

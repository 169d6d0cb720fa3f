package com.altevik.testgrader.ui.register;

/**
 * Modes of the register dialog, as ExamUtils.getRegisterMode gives them. SUBSCRIPTION means a
 * valid license, for which the program starts without the dialog.
 */
public final class ActivationMode {
	public static final int SUBSCRIPTION = 1;
	public static final int UPDATE_SUBSCRIPTION = 2;
	public static final int REFRESH_TOKEN = 3;
	public static final int ACTIVATE_SUBSCRIPTION = 4;
	public static final int CHECK_TRIAL = 5;
	public static final int ACTIVATE_TRIAL = 6;
}

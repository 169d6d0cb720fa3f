/*
 * Holds one process-wide clock verdict and tells listeners whenever it changes. runCheck works
 * only while the state is UNCHECKED. A license issued more than 60 hours in the future marks the
 * clock INVALID at once; otherwise a low-priority thread runs the network check. The shared lock
 * keeps registration and change notification in order.
 */
package com.altevik.testgrader.ui.app.time;

import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.License;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class ClockValidityMonitor {
	private static volatile Validity validity = Validity.UNKNOWN;
	private static volatile int checkState = CheckState.UNCHECKED;
	private static PropertyChangeSupport listeners = new PropertyChangeSupport(
			validity);
	private static final Object lock = new Object();

	public static Validity getValidity() {
		return validity;
	}

	public static void addListener(PropertyChangeListener listener) {
		synchronized (lock) {
			listeners.addPropertyChangeListener(listener);
			// Done under the lock, so the new listener gets the current value (with a null old
			// value) before any later change is fired.
			listener.propertyChange(new PropertyChangeEvent(validity, "isValid", null, validity));
		}
	}

	private static void setValidity(Validity validity) {
		synchronized (lock) {
			PropertyChangeSupport copy = listeners;
			Validity old = ClockValidityMonitor.validity;
			ClockValidityMonitor.validity = validity;
			// PropertyChangeSupport fires nothing when old and new values are equal, so setting
			// the same validity again notifies no one.
			copy.firePropertyChange("isValid", old, validity);
		}
	}

	/** Runs the check once. */
	public synchronized static void runCheck() {
		if (checkState != CheckState.UNCHECKED) {
			return;
		}
		boolean earlyExit = false;
		License license;
		if ((license = AppInfo.getInstance().getLicense()) != null) {
			long diff = license.getIssuedOn().getTime() - new Date().getTime();
			// Example: an issue date 72 hours ahead exceeds 60, so the result is INVALID without
			// any network query.
			if (diff > TimeUnit.HOURS.toMillis(60)) {
				setValidity(Validity.INVALID);
				checkState = CheckState.CHECKED;
				earlyExit = true;
			}
		}
		if (earlyExit) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				checkState = CheckState.CHECKING;
				Boolean result = null;
				// Calls checkClock up to three times until one decides. If none does, validity
				// stays as it was, and because the state still ends as CHECKED, runCheck will not
				// try again.
				for (int tries = 0; result == null && tries < 3; tries++) {
					result = ClockCheck.checkClock();
				}
				if (result != null) {
					setValidity(result.booleanValue() ? Validity.VALID : Validity.INVALID);
				}
				checkState = CheckState.CHECKED;
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public static final class CheckState {
		public static final int UNCHECKED = 1;
		public static final int CHECKING = 2;
		public static final int CHECKED = 3;
	}

	public static enum Validity {
		VALID, INVALID, UNKNOWN
	}
}

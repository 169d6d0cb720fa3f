/*
 * Renews the stored license in the background only when it passes ExamUtils.isActivatable and
 * isJustIssued and its expiry falls within the configured token refresh window.
 */
package com.altevik.testgrader.ui.register;

import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.i.time.DatePeriod;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.License;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionRefresher {
	private static final Logger logger = LoggerFactory.getLogger(SubscriptionRefresher.class);
	private static DatePeriod validator = new DatePeriod(AppConfig.getInstance().getTokenRefreshWindow());

	public static void refreshSubscription() {
		License license = AppInfo.getInstance().getLicense();
		boolean licenseValid = ExamUtils.isActivatable(license);
		if (licenseValid) {
			boolean current = ExamUtils.isJustIssued(license);
			if (current && validator.isWithin(license.getExpiresAfter())) {
				// The refresh runs on the shared executor so the caller returns at once; failures
				// are only logged at debug level and leave the current license in place.
				ScheduledThreadPool.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						try {
							LicenseActivation.activate(license);
						} catch (Exception err) {
							logger.debug("Unable to refresh subscription token.", err);
						}
					}
				});
			}
		}
	}

}

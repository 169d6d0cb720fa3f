/*
 * Accumulates a user-facing license message through chained calls, and build returns the text so
 * far without clearing it. Dates use one shared long-style formatter in the default locale.
 */
package com.altevik.testgrader.ui.register;

import com.altevik.testgrader.ui.app.IdentityProviderHolder;
import com.altevik.testgrader.ui.app.License;

import java.text.DateFormat;

import org.apache.commons.lang3.StringUtils;

public final class LicenseMessageBuilder {
	private final static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
	private final StringBuilder text = new StringBuilder();

	public LicenseMessageBuilder() {
	}

	public LicenseMessageBuilder(String start) {
		append(start);
	}

	public LicenseMessageBuilder append(String s) {
		text.append(s);
		return this;
	}

	public LicenseMessageBuilder appendActivationHint(String request) {
		// The leading spaces separate the hint from the previous sentence; a null or empty request
		// reads "license".
		text.append("  Follow the link above to activate your ").append(StringUtils.isEmpty(request) ? "license" : request)
				.append(" at scoring-portal.example website.");
		return this;
	}

	/**
	 * Chooses one of four messages: a failure notice plus hint for null, issue and expiry dates
	 * for an expired license, an invalid-key notice for another computer's key, or an active
	 * notice. requestType matters only in the null case.
	 */
	public LicenseMessageBuilder appendLicenseStatus(License license, String requestType, boolean closeRegistration) {
		if (license == null) {
			return append("Failed to generate license key.").appendActivationHint(requestType);
		}
		// Expiry is checked before the computer match, so an expired key from another computer
		// still reports as expired.
		if (license.isExpired()) {
			String startDate = formatStartDate(license);
			String expiryDate = dateFormat.format(license.getExpiresAfter());
			String message = StringUtils.capitalize(license.getType().getLabel()) + " license for this computer has been issued on "
					+ startDate + ".  It expired on " + expiryDate + ".";
			return append(message);
		} else {
			if (!license.matchesComputer(IdentityProviderHolder.getProvider().getIdentity())) {
				String message = "Invalid license key: the key does not match this computer id.";
				return append(message);
			}

			License.LicenseType type = license.getType();
			String msg = "Your " + type.getLabel() + " is active on this computer.";
			return append(msg).append("  ")
					.append(closeRegistration ? "Please press OK to close Registration dialog."
							: "Please press OK after reviewing license agreement.");
		}
	}

	public static String formatStartDate(License lic) {	
		return dateFormat.format(lic.getIssuedOn());
	}
	
	public LicenseMessageBuilder appendExpiryDate(License lic) {
		// Both date appenders add only the formatted date, so callers supply the surrounding
		// words.
		String date = dateFormat.format(lic.getExpiresAfter());
		return append(date);
	}
	
	public LicenseMessageBuilder appendRenewalDate(License lic) {
		String date = dateFormat.format(lic.getRefreshAfter());
		return append(date);
	}

	public String build() {
		return text.toString();
	}
}
